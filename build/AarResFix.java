/*
 * Finds each .xml file whose path contains /res/ under the folder given as the first argument, and
 * rewrites it in place. The rewrite is chosen by the name of the folder that holds the file, such
 * as values-v21 or layout-land. A file is written back only if its text changed.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/** Rewrites AAR resource XML that Debian's aapt v1 rejects. Idempotent. Argument: the folder of unpacked AARs. */
public class AarResFix {
    /**
     * Only a self-closing id tag whose sole attribute is name matches, e.g. <id name="toolbar" />
     * becomes <item type="id" name="toolbar"/>.
     */
    static final Pattern ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Group 1 is the name; the match ends at /> or at the first </attr>, so enum and flag children
     * go with their attr.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            files = s.filter(p -> p.toString().endsWith(".xml") && p.toString().contains("/res/")).collect(Collectors.toList());
        }
        for (Path p : files) {
            String dir = p.getParent().getFileName().toString();
            String in = new String(Files.readAllBytes(p), StandardCharsets.UTF_8), out = in;
            if (dir.startsWith("values")) {
                out = ID.matcher(out).replaceAll("<item type=\"id\" name=\"$1\"/>");
                out = fixStyleables(out);
            } else if (dir.startsWith("layout") || dir.startsWith("xml")) {
                // A plain @id/ reference becomes @+id/, which declares the id where it is used.
                out = out.replace("=\"@id/", "=\"@+id/");
            }
            if (!out.equals(in)) Files.write(p, out.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Drops a repeated attr inside one declare-styleable, and the format of android: attrs. */
    static String fixStyleables(String xml) {
        Matcher m = STYLEABLE.matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = ATTR.matcher(m.group(2));
            StringBuffer body = new StringBuffer();
            while (a.find()) {
                String name = a.group(1);
                // seen is new for each styleable, so a name repeated in another block stays; e.g.
                // <attr name="android:text" format="string"/> shrinks to <attr
                // name="android:text"/>.
                String rep = !seen.add(name) ? ""
                        : name.startsWith("android:") ? "<attr name=\"" + name + "\"/>" : a.group();
                // quoteReplacement keeps $ and backslashes in the XML from being read as group
                // references.
                a.appendReplacement(body, Matcher.quoteReplacement(rep));
            }
            a.appendTail(body);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
