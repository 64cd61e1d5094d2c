/*
 * Static helpers that append HTML fragments to a StringBuilder the caller owns. Each input writer
 * escapes both its name and its value before placing them in attributes. createHeadWithBootstrap
 * opens the document and body, and createCloseBody closes them, so callers write the form fields
 * between those two calls.
 */
package de.jalvebex.lti13.advantage.helper;

public class HtmlTagWriter {

    public static final String TAG_TABLE_ROW_O = "<tr>";
    public static final String TAG_TABLE_ROW_C = "</tr>";
    public static final String TAG_TABLE_CELL_O = "<td>";
    public static final String TAG_TABLE_CELL_C = "</td>";
    public static final String TAG_DIV_C = "</div>";
    /**
     * Closes the name attribute and opens the value attribute, so each input writer produces
     * name="..." value="...".
     */
    public static final String VALUE = "\" value=\"";

    private HtmlTagWriter() {
    }

    /**
     * For example, name "a" and value x"y give <input type="hidden" name="a" value="x&quot;y"/>,
     * so the quote cannot end the attribute early.
     */
    public static void appendHiddenField(String name, String value, StringBuilder html) {

        html.append("<input type=\"hidden\" name=\"" + escapeAttribute(name) + VALUE);
        html.append(escapeAttribute(value));
        html.append("\"/>");
    }

    /**
     * Same shape as appendHiddenField but with type submit and no extra attributes.
     */
    public static void appendPrimarySubmitButton(String name, String value, StringBuilder html) {
        html.append("<input type=\"submit\" name=\"" + escapeAttribute(name) + VALUE);
        html.append(escapeAttribute(value));
        html.append("\"/>");
    }

    /**
     * Appends a primary submit button with name and value that closes the window when clicked.
     */
    public static void appendReturnButtonAsPrimary(String name, String value, StringBuilder html) {
        html.append("<input type=\"submit\" class=\"btn btn-primary\" name=\"" + escapeAttribute(name) + VALUE);
        html.append(escapeAttribute(value));
        html.append("\" onclick=\"window.close()\" />");
    }

    private static String escapeAttribute(String text) {
        // String.valueOf turns null into the text "null", so a null name or value is written as
        // that text rather than throwing.
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        // For example, Tom & 'Jerry' becomes Tom &amp; &#39;Jerry&#39;, and characters other than
        // the five listed pass through unchanged.
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Create a Html Head tag with a Link to Bootstrap
     */
    public static void createHeadWithBootstrap(StringBuilder html) {
        // The stylesheet and script use root-relative paths, so they load from whatever host
        // serves the page.
        html.append("<html>\n<head>\n" +
                "   <link rel=\"stylesheet\" media=\"all\" href=\"/neoc/css/bootstrap.5.1.3.css\">\n" +
                "   <script src=\"/neoc/js/bootstrap.5.1.3.js\"></script>\n" +
                "</head>\n<body>\n");
    }

    /**
     * Close Body and HTML Tag
     */
    public static void createCloseBody(StringBuilder html) {
        html.append("</body>\n</html>\n");
    }
}
