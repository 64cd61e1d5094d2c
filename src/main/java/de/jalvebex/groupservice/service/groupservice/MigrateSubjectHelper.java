package de.jalvebex.groupservice.service.groupservice;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * <p>
 * This Helper is able to migrate from Free Text {@link Course} to the new {@link Subject} structure.
 * </p>
 * <p>
 * You can turn on the behaviour with "migratesubjects=true" for example in the application.properties File.
 * The default is turned off.
 * <br>
 * <li>
 * 1. take all Courses of each school <br>
 * 2. take all {@link Subject} of that school <br>
 * 3. check if free text {@link Course#getSubject()} already exists in {@link Subject#getSubjectName()}. <br>
 * 4. if yes update the existing {@link Course} with the {@link Subject} id. Set the free text {@link Course#getSubject()} to null otherwise write the
 * free text also in the new {@link Subject} structure.
 * </li>
 * </p>
 * <p>
 * The migration runs in a separate thread that waits {@link #sleepTime} ms after the startup.
 * </p>
 */
@Component
@ConditionalOnProperty(name = "migratesubjects", havingValue = "true")
public class MigrateSubjectHelper implements InitializingBean {

  private static final Logger logger = LoggerFactory.getLogger(MigrateSubjectHelper.class);

  private Neo4JBaseService neo4JBaseService;

  /**
   * default sleep time
   */
  private int sleepTime = 20000;


  public MigrateSubjectHelper(@Autowired Neo4JBaseService neo4JBaseService) {
    this.neo4JBaseService = neo4JBaseService;
  }

  /**
   * <p>
   * Migrate for given school the free text "subject" to the new {@link Subject} structure.
   * </p>
   * <p>
   * 1. take all free text Courses from the given school <br>
   * 2. take all existing Subjects from the given school <br>
   * 3. check if free text subject already exists in subjectName <br>
   * 4. if yes update the existing course with the subject id otherwise write the free text also in the new subject structure
   * </p>
   *
   * @param schoolId the schoolId to be migrated
   * @throws Exception if reading or writing the database fails
   */
  public void migrateFreeTextSubject(String schoolId) throws Exception {
    List<Course> existingCoursePerSchool = neo4JBaseService.findCoursesBySchoolId(schoolId);
    logger.info("Existing Courses by schoolId {} courses {} ", schoolId, existingCoursePerSchool);

    List<Subject> existingSubjects = neo4JBaseService.findSubjectsBySchoolId(schoolId);
    logger.info("Existing Subjects by schoolId {} courses {} ", schoolId, existingSubjects);

    // Keyed by the lower-cased subject name, so matching ignores case: a course text "math" finds
    // a subject named "Math". If two subjects differ only in case, the one later in the list wins.
    Map<String, Subject> extSubjectMap = new HashMap<>();
    for (Subject subject : existingSubjects) {
      extSubjectMap.put(subject.getSubjectName().toLowerCase(), subject);
    }
    logger.info("existing SubjectMap {}", extSubjectMap);

    for (Course course : existingCoursePerSchool) {
      logger.info("Migration of subject working on course {}", course);
      // Courses with a null or empty free text are skipped. Migrated courses have their text set
      // to null, so running the migration again leaves them alone.
      if (StringUtils.isEmpty(course.getSubject())) {
        logger.info("skip migration (subjectIsEmpty) of course {} ", course);
        continue;
      }
      String subjectToTest = course.getSubject().toLowerCase();
      if (extSubjectMap.containsKey(subjectToTest)) {
        logger.info("Subject already exists {} change only course", subjectToTest);
        setCourseWithSubjectIdAndUpdate(course, extSubjectMap.get(subjectToTest).getSubjectId());
      } else {
        Subject subjectToCreate = new Subject();
        subjectToCreate.setSubjectName(course.getSubject());
        subjectToCreate.setDescription("Description ".concat(course.getSubject()));
        // The same id goes to the new subject and to the course, which links them.
        String newUUID = UUID.randomUUID().toString();
        subjectToCreate.setSubjectId(newUUID);
        neo4JBaseService.createSubject(subjectToCreate, schoolId);
        // Adding the new subject to the map lets later courses of this school with the same text,
        // in any case, reuse it instead of creating a duplicate.
        extSubjectMap.put(subjectToCreate.getSubjectName().toLowerCase(), subjectToCreate);
        logger.info("Subject created {} ", subjectToCreate);
        setCourseWithSubjectIdAndUpdate(course, newUUID);
      }
    }
  }

  private void setCourseWithSubjectIdAndUpdate(Course course, String subjectId) throws Exception {
    // Clearing the free text is what marks the course as migrated for later runs.
    course.setSubject(null);
    course.setSubjectId(subjectId);
    neo4JBaseService.updateCourse(course);
    logger.info("course updated with new Course with subjectId   {} ", course);
  }

  void migrateAll() {
    List<School> allSchools = neo4JBaseService.getAllSchools();

    String line = "#########################################################################################";

    logger.info(line);
    logger.info("migration of free subjects starts");
    logger.info(line);

    for (School school : allSchools) {

      logger.info("migrating freetext subject for school {} {} ", school.getSchoolId(), school.getName());

      // A failure in one school is logged and the loop continues with the next school. Courses
      // already updated for that school are not undone here.
      try {
        migrateFreeTextSubject(school.getSchoolId());
      } catch (Exception e) {
        logger.error("Exception while migrating freetext subject for school {} {} {} ", school.getSchoolId(), school.getName(),
            e.getMessage(), e);
        logger.info(" take the next school");
      }
    }

    logger.info(line);
    logger.info("migration of free subjects has ended");
    logger.info(line);
  }

  @Override
  public void afterPropertiesSet() throws Exception {

    // Runs once after construction. The migration runs on its own thread, so bean initialisation
    // returns at once.
    Runnable r = new Runnable() {
      @Override
      public void run() {
        try {

          logger.info("started migrationThread ");
          // With the default sleepTime of 20000 the migration starts 20 seconds after startup. An
          // interruption here ends the thread without migrating anything.
          Thread.sleep(sleepTime);

          logger.info("start migration ");

          migrateAll();
        } catch (Exception e) {
          logger.error("Exception during migration ", e.getMessage());
        }
      }
    };

    Thread t = new Thread(r);
    t.setName("MIGRATION");
    t.start();

  }
}
