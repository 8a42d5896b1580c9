// Stand-in for Minecraft's GameTestRegistry: keeps the test functions that a class's generators hand out, and the
// functions run before and after each batch, by batch name.
package net.minecraft.gametest.framework;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;

public class GameTestRegistry {
    private static final Collection<TestFunction> TEST_FUNCTIONS = new ArrayList<>();
    private static final Map<String, Consumer<ServerLevel>> BEFORE_BATCH_FUNCTIONS = new HashMap<>();
    private static final Map<String, Consumer<ServerLevel>> AFTER_BATCH_FUNCTIONS = new HashMap<>();

    public static void register(Class<?> testClass) {
        Arrays.stream(testClass.getDeclaredMethods()).sorted(Comparator.comparing(Method::getName))
                .forEach(GameTestRegistry::register);
    }

    @SuppressWarnings("unchecked")
    public static void register(Method testMethod) {
        // Only generator methods add tests here. The game also turns each method annotated with
        // GameTest into a test function, but this stub skips such a method.
        if (testMethod.isAnnotationPresent(GameTestGenerator.class)) {
            try {
                TEST_FUNCTIONS.addAll((Collection<TestFunction>) testMethod.invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        registerBatchFunction(testMethod, BeforeBatch.class, BeforeBatch::batch, BEFORE_BATCH_FUNCTIONS);
        registerBatchFunction(testMethod, AfterBatch.class, AfterBatch::batch, AFTER_BATCH_FUNCTIONS);
    }

    private static <T extends Annotation> void registerBatchFunction(Method testMethod, Class<T> type,
            Function<T, String> batchName, Map<String, Consumer<ServerLevel>> functions) {
        T annotation = testMethod.getAnnotation(type);
        if (annotation != null) {
            String batch = batchName.apply(annotation);
            Consumer<ServerLevel> old = functions.putIfAbsent(batch, level -> {
                try {
                    testMethod.invoke(null, level);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
            if (old != null) {
                throw new RuntimeException("Hey, there should only be one " + type + " method per batch. Batch '"
                        + batch + "' has more than one!");
            }
        }
    }

    public static Collection<TestFunction> getAllTestFunctions() {
        return TEST_FUNCTIONS;
    }

    public static Consumer<ServerLevel> getBeforeBatchFunction(String batch) {
        return BEFORE_BATCH_FUNCTIONS.getOrDefault(batch, level -> {
        });
    }

    public static Consumer<ServerLevel> getAfterBatchFunction(String batch) {
        return AFTER_BATCH_FUNCTIONS.getOrDefault(batch, level -> {
        });
    }
}
