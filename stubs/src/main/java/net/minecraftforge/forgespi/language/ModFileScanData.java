// Stand-in for Forge's ModFileScanData: the class annotations of the mod files (the class path roots that hold a
// META-INF/mods.toml), read from the class files with asm as Forge's scanner reads them; class annotations only.
package net.minecraftforge.forgespi.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class ModFileScanData {
    /**
     * Holds only the annotation type and the class; Forge's record also carries the target element
     * type, the member name and the annotation's values.
     */
    public record AnnotationData(Type annotationType, Type clazz) {
    }

    private final List<AnnotationData> annotations = new ArrayList<>();

    public static ModFileScanData scan(ClassLoader loader) {
        ModFileScanData data = new ModFileScanData();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                        data.scanRoot(jar.getPath("/"));
                    }
                } else {
                    data.scanRoot(Path.of(uri).getParent().getParent());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    private void scanRoot(Path root) throws IOException {
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            classes = walk.filter(file -> file.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classes) {
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    private Type clazz;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName,
                            String[] interfaces) {
                        clazz = Type.getObjectType(name);
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        annotations.add(new AnnotationData(Type.getType(descriptor), clazz));
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
    }

    public List<AnnotationData> getAnnotations() {
        return annotations;
    }
}
