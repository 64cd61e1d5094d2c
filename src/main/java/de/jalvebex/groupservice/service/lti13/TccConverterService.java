/*
 * Unpacks an uploaded zip into a per-call directory under the JVM temp folder and reads its
 * imsmanifest.xml as a StAX event stream. Each item element becomes a Task: a "headline" when it
 * has no identifierref, otherwise an LTI-1.3 task. A resource whose identifier matches an item's
 * identifierref has its file elements parsed as link XML, which fills in name, description, launch
 * URL and icon. The temp directory is deleted afterwards, whether or not parsing worked.
 * insertTaskListIntoTheCourse then stores the tasks for a course and links each non-headline task
 * to the course's students, returning one translated summary line per linked task.
 */
package de.jalvebex.groupservice.service.lti13;

import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.service.ui.I18nService;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This service extracts the Tasks from a zipped TCC file.
 */
@Component
public class TccConverterService {
    private static final Logger logger = LoggerFactory.getLogger(TccConverterService.class);
    private static final String MSG_KEY_SERVICENAME = "TccConverterService.";
    /**
     * Tags are matched by local name only, so namespace prefixes in the manifest do not affect
     * matching.
     */
    public static final String ITEM_TAG = "item";
    public static final String TITLE_TAG = "title";
    public static final String RESOURCE_TAG = "resource";
    public static final String FILE_TAG = "file";
    public static final String ATTR_IDENTIFIERREF = "identifierref";
    public static final String ATTR_IDENTIFIER = "identifier";
    public static final String IMS_MANIFEST_NAME = "imsmanifest.xml";
    private static final String JAVA_TMP_DIR = "java.io.tmpdir";

    /**
     * Tag names read from each linked file, also matched by local name.
     */
    private static final String TAG_LINK_TITLE = "title";
    private static final String TAG_LINK_DESCRIPTION = "description";
    private static final String TAG_LINK_SECURE_ICON = "secure_icon";
    private static final String TAG_LINK_SECURE_LAUNCH_URL = "secure_launch_url";
    private final I18nService i18nService;
    private Neo4JBaseService neo4JBaseService;
    private Neo4JStudentToTaskService neo4JStudentToTaskService;

    /**
     * asCharacters throws for any event that is not character data, so the catch turns that into
     * false. An empty element, whose next event is an end tag, therefore yields false.
     */
    private static boolean hasCharacters(XMLEvent nextEvent) {
        try {
            nextEvent.asCharacters();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The i18n service comes from its static instance, not from Spring injection.
     */
    public TccConverterService(@Autowired Neo4JBaseService neo4JBaseService,
                               @Autowired Neo4JStudentToTaskService neo4JStudentToTaskService) {
        this.i18nService = I18nService.getInstance();
        this.neo4JBaseService = neo4JBaseService;
        this.neo4JStudentToTaskService = neo4JStudentToTaskService;
    }

    /**
     * Extract Tasks from inputStream, which is a Zip File from TCC.
     * The Zip file will be extracted to a temp folder, and the files will be read
     *
     * @param inputStream the zipped TCC content
     * @return the extracted tasks
     *
     * @throws IOException if the archive cannot be read or the temp folder cannot be deleted
     */

    public List<Task> readTccAndExtractTask(InputStream inputStream) throws IOException {
        // The folder is tmpdir/LTI/<current millis>, for example tmpdir/LTI/1234567890, so each
        // call gets its own subfolder.
        Long startTime = System.currentTimeMillis();
        String dirName = FilenameUtils.concat(System.getProperty(JAVA_TMP_DIR), "LTI");
        dirName = FilenameUtils.concat(dirName, startTime.toString());
        List list;
        // Any failure from unzipping or parsing is logged with its stack trace and rethrown as an
        // IOException that carries only the message.
        try {
            writeZipArchiveToTempDir(inputStream, dirName);
            list = parseImsManifest(dirName);
        } catch (Exception e) {
            logger.error("Error while Reading TCC File", e);
            throw new IOException(e.getMessage());
        } finally {
            // Deletion always runs. If it fails, its IOException replaces the parsed result or any
            // exception from the try block.
            try {
                FileUtils.forceDelete(new File(dirName));
                logger.info("Success deleting Temp Directory {}", dirName);

            } catch (IOException e) {
                logger.error("Exception while deleting Temp Directory ", e);
                throw new IOException(e.getMessage());
            }
        }
        return list;
    }

    /**
     * A manifest that is missing or unreadable ends the import with an IOException naming its
     * canonical path. Any parse error is wrapped into an IOException.
     */
    private List<Task> parseImsManifest(String dirName) throws IOException {
        String fileNameManifest = FilenameUtils.concat(dirName, IMS_MANIFEST_NAME);
        File manifest = new File(fileNameManifest);
        if (manifest.exists() && manifest.canRead()) {
            try (InputStream manifestStream = new FileInputStream(fileNameManifest)) {
                XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
                // DTDs and external entities are turned off, so the uploaded XML cannot pull in
                // other files or URLs.
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLEventReader reader =
                        xmlInputFactory.createXMLEventReader(manifestStream);

                return readManifest(reader, dirName);

            } catch (Exception e) {
                logger.error("Exception while Parse imsmanifest ", e);
                throw new IOException("Exceeption while parse imsmanifest.xml " + e.getMessage());
            }
        } else {
            throw new IOException("cant read imsmanifest " + manifest.getCanonicalPath());
        }
    }

    /**
     * Tasks are kept in a LinkedHashMap, so the result follows the order in which items appear in
     * the manifest. The reader is closed here, but the underlying stream is closed by the caller.
     */
    private List<Task> readManifest(XMLEventReader reader, String dirName) throws Exception {
        Task task = null;
        Map<String, Task> taskMap = new LinkedHashMap<>();
        // Remembers the identifier of the last resource opened, which ties the file elements that
        // follow it back to an item's identifierref.
        Attribute fileIdentifier = null;
        // Grows by 100 for each linked file that is parsed.
        int counter = 0;
        int headlineCounter = 0;
        try {
            while (reader.hasNext()) {
                XMLEvent nextEvent = reader.nextEvent();
                logger.trace("" + nextEvent);
                if (nextEvent.isStartElement()) {
                    StartElement startElement = nextEvent.asStartElement();
                    String tag = startElement.getName().getLocalPart();
                    logger.debug("Working on Tag {}", tag);
                    switch (tag) {
                        case ITEM_TAG:
                            Attribute taskAbstractRef = startElement.getAttributeByName(new QName(ATTR_IDENTIFIER));
                            Attribute taskIdentRef = startElement.getAttributeByName(new QName(ATTR_IDENTIFIERREF));
                            // Headlines are keyed "00000", "00001" and so on, by their own
                            // counter.
                            if (taskIdentRef == null) {
                                task = new Task();
                                task.setTaskId(UUID.randomUUID().toString());
                                task.setType("headline");
                                taskMap.put(String.format("%05d", headlineCounter), task);
                                headlineCounter++;
                            } else {
                                task = new Task();
                                String uuid = UUID.randomUUID().toString();
                                task.setType("LTI-1.3");
                                logger.trace("found identRef {}", taskIdentRef);
                                task.setIdentifierRef(taskIdentRef.getValue());
                                task.setTaskId(taskIdentRef.getValue());

                                //just set Max Points
                                task.setLtiLineItemMaxPoints(Double.valueOf(100));
                                // The taskId first set from the identifierref is replaced here,
                                // and the same random UUID also serves as resource id, line item
                                // tag and link id.
                                task.setTaskId(uuid);
                                task.setLtiLiResourceId(uuid);
                                task.setLtiLiLineItemTag(uuid);
                                task.setLtiLtiLinkId(uuid);

                                // If two items share an identifierref, the later task replaces the
                                // earlier one but keeps the earlier map position.
                                taskMap.put(taskIdentRef.getValue(), task);
                            }
                            break;
                        case TITLE_TAG:
                            // The character event is read ahead here. Titles met before any item,
                            // such as a manifest-level title, are skipped because task is still
                            // null. Any other title names the most recent item's task.
                            nextEvent = reader.nextEvent();
                            if (hasCharacters(nextEvent) && task != null) {
                                task.setName(nextEvent.asCharacters().getData());
                                logger.trace("found Task Title {} ", task.getName());
                            }
                            break;
                        case RESOURCE_TAG:
                            // Stays set until the next resource element, so every file element
                            // inside this resource uses it.
                            fileIdentifier = startElement.getAttributeByName(new QName(ATTR_IDENTIFIER));
                            if (fileIdentifier != null) {
                                logger.trace("found FileIdentifier {}", fileIdentifier.getValue());
                            }
                            break;
                        case FILE_TAG:
                            if (fileIdentifier != null) {
                                // Only resources whose identifier equals some item's identifierref
                                // find a task here.
                                Task taskToWorkOn = taskMap.get(fileIdentifier.getValue());
                                Attribute fileAttr = startElement.getAttributeByName(new QName("href"));
                                // a resource that no item references has no task
                                if (fileAttr != null && taskToWorkOn != null) {
                                    // The first linked file gets 100, the second 200, passed on as
                                    // the link file's structure value.
                                    counter += 100;
                                    getLinkData(taskToWorkOn, dirName, fileAttr.getValue(), counter);

                                }
                            }
                            logger.trace("StartElement {}", startElement.getName().getLocalPart());
                            break;

                        default:
                            logger.trace("StartElement {}", startElement.getName().getLocalPart());
                    }
                }

                if (nextEvent.isEndElement()) {
                    EndElement endElement = nextEvent.asEndElement();
                    if (endElement.getName().getLocalPart().equals(ITEM_TAG)) {
                    }
                }
            }
        } finally {
            // Closing in finally releases the reader even when a linked file fails to parse.
            reader.close();
            logger.debug("XML Reader imsmanifest closed");
        }
        //number the result in manifest order
        ArrayList<Task> resultList = new ArrayList<>(taskMap.values());
        int count = 0;
        for (Task task1 : resultList) {
            task1.setStructure(String.format("%05d", count));
            count++;
        }
        return resultList;
    }

    /**
     * Reads one link XML file, resolved relative to the unpacked folder, into the given task. A
     * title found here replaces the one taken from the manifest.
     */
    private void getLinkData(@NotNull Task task, @NotEmpty String dirName, @NotEmpty String href, int counter) throws Exception {
        String fileName = FilenameUtils.concat(dirName, href);
        logger.debug("Task {} with href {} and fileName {} ", task.getDescription(), href, fileName);
        // FilenameUtils.concat returns null for an href it cannot join, and the canonical-path
        // test rejects an href such as "../x.xml" that points outside the folder. Either case
        // throws before any file is opened.
        if (fileName == null || !new File(fileName).getCanonicalPath()
                .startsWith(new File(dirName).getCanonicalPath() + File.separator)) {
            throw new IOException("Link file is outside of the archive: " + href);
        }
        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        InputStream linkStream = new FileInputStream(fileName);
        XMLEventReader reader = xmlInputFactory.createXMLEventReader(linkStream);
        try {
            while (reader.hasNext()) {
                XMLEvent nextEvent = reader.nextEvent();
                if (logger.isDebugEnabled()) logger.debug("" + nextEvent);
                if (nextEvent.isStartElement()) {
                    StartElement startElement = nextEvent.asStartElement();
                    if (logger.isTraceEnabled())
                        logger.trace("Working on Tag {}", startElement.getName().getLocalPart());
                    String tag = startElement.getName().getLocalPart();

                    switch (tag) {
                        case TAG_LINK_TITLE:
                            nextEvent = reader.nextEvent();
                            if (hasCharacters(nextEvent)) {
                                task.setName(getTagValueAsString(tag, nextEvent));
                            }
                            break;
                        case TAG_LINK_DESCRIPTION:
                            nextEvent = reader.nextEvent();
                            if (hasCharacters(nextEvent)) {
                                task.setDescription(getTagValueAsString(tag, nextEvent));
                            }
                            break;
                        case TAG_LINK_SECURE_LAUNCH_URL:
                            nextEvent = reader.nextEvent();
                            if (hasCharacters(nextEvent)) {
                                String url = getTagValueAsString(tag, nextEvent);
                                // Line breaks inside the launch URL text are removed before
                                // trimming, so a URL wrapped over several lines is joined into
                                // one.
                                url = url.replaceAll("\n", "");
                                url = url.trim();
                                task.setUrl(url);
                            }
                            break;
                        case TAG_LINK_SECURE_ICON:
                            nextEvent = reader.nextEvent();
                            if (hasCharacters(nextEvent)) {
                                // The same icon URL fills both the icon and the thumbnail field.
                                String iconUrl = getTagValueAsString(tag, nextEvent);
                                task.setLtiIconUrl(iconUrl);
                                task.setLtiThumbnailUrl(iconUrl);
                            }
                            break;

                        default:
                            if (logger.isTraceEnabled())
                                logger.trace("StartElement {}", startElement.getName().getLocalPart());
                    }

                }

                if (nextEvent.isEndElement()) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("endTag {}", nextEvent.asEndElement().getName().getLocalPart());

                    }
                }
            }
        } finally {
            // The structure is set here even when parsing failed, for example 100 becomes
            // "000100".
            reader.close();
            linkStream.close();
            task.setStructure(String.format("%06d", counter));
            if (logger.isDebugEnabled()) {
                logger.debug("XML Reader LTI Link closed");
            }
        }
    }

    /**
     * Callers must check hasCharacters first, since asCharacters fails on any other event.
     */
    private String getTagValueAsString(String tag, XMLEvent nextEvent) {
        String value = nextEvent.asCharacters().getData();
        if (logger.isDebugEnabled()) logger.info("found for tag {} characters  {} ", tag, value);
        return value;
    }

    /**
     * Recreates the archive's folders and files under dirName. Directory entries only create
     * folders.
     */
    private void writeZipArchiveToTempDir(InputStream inputStream, String dirName) throws IOException, IllegalAccessException {
        File tempDir = new File(dirName);
        tempDir.mkdirs();

        ZipArchiveInputStream zipInputStream = new ZipArchiveInputStream(inputStream);
        boolean hasMoreEntries = true;
        while (hasMoreEntries) {
            ZipArchiveEntry zipEntry = zipInputStream.getNextZipEntry();
            if (zipEntry != null) {
                if (logger.isTraceEnabled()) logger.trace("Entry " + zipEntry.getName());
                File entryDestination = new File(dirName, zipEntry.getName());
                // An entry whose canonical path is not inside the target folder, such as
                // "../a.txt", stops the unpacking. The caller wraps this into an IOException.
                if (!entryDestination.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator)) {
                    throw new IllegalAccessException("Entry is outside of the target dir: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    entryDestination.mkdirs();
                } else {
                    // Parent folders are created because a file entry can appear without a
                    // preceding directory entry.
                    entryDestination.getParentFile().mkdirs();

                    try (OutputStream out = new FileOutputStream(entryDestination)) {
                        // The zip stream returns only the current entry's bytes, so copy stops at
                        // the entry's end.
                        IOUtils.copy(zipInputStream, out);
                    }
                }
            } else {
                hasMoreEntries = false;
            }
        }
    }

    /**
     * Every task is stored and related to the course, headlines included. Only non-headline tasks
     * are assigned to students and reported. An empty list, or one with only headlines, returns an
     * empty string.
     */
    public String insertTaskListIntoTheCourse(List<Task> taskList, Course course, Locale locale) throws Exception {

        // Students are fetched once and reused for every task.
        List<Student> studentInCourseList =
                neo4JBaseService.getStudentForCourseViaLearningGroup(course.getCourseId());
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Task task : taskList) {
            neo4JBaseService.createTaskAndRelation(task, course.getCourseId());
            //if headline, then nothing more is needed here
            if ("headline".equals(task.getType())) continue;
            count++;
            logger.info("TCC Task {} inserted  in course {}", task.getName(), course.getName());
            //assign to all Students
            logger.info("assign all Students begin");
            long startTime = System.currentTimeMillis();
            // Each task gets a fresh set and a fresh counter, so the created count in its message
            // covers that task alone. The set also drops students that compare equal.
            Set<Student> studentSet = new HashSet<>(studentInCourseList);
            CreateDeleteCounter counter =
                    neo4JStudentToTaskService.updateTaskToStudentConnections(task, studentSet, new CreateDeleteCounter());
            // The message gets the task name and the number of new student connections, followed
            // by a line break.
            String message = i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.studentsAssigned",
                    locale, task.getName(), counter.getCreated()) + "\n";
            sb.append(message);
            logger.info(
                    "insert Task / Assign Task (LTI Deeplink) took {} msec", System.currentTimeMillis() - startTime);
        }
        logger.info("assign all Students end");

        return sb.toString();
    }
}
