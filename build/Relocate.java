/*
 * Streams the input jar entry by entry into a new jar in the same order. Each class is passed
 * through ASM with the remapper, and its entry is renamed to match. All other entries are copied
 * byte for byte under their old names.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Copies a jar, renaming one package prefix in its classes: args in.jar out.jar from/ to/ (internal names). */
public class Relocate {
    public static void main(String[] args) throws IOException {
        String from = args[2], to = args[3];
        Remapper remapper = new Remapper() {
            // Only names starting with from change, e.g. with from com/a/ and to x/, com/a/B
            // becomes x/B and com/b/C stays.
            @Override public String map(String name) { return name.startsWith(from) ? to + name.substring(from.length()) : name; }
        };
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(args[0])));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                String name = e.getName();
                if (name.endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                    // Strips the six-character .class suffix, maps the internal name, then adds
                    // the suffix back.
                    name = remapper.map(name.substring(0, name.length() - 6)) + ".class";
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
