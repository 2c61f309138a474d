/*
 * Simulates the host's call cycle for a single method. main reads the data file and hands it to
 * run. run resets the shared hoststub state and the static UNSAVED list, resolves the class with
 * findClass and dispatches through call. After a normal return it saves the records queued as
 * unsaved, then builds an ordered output map with the keys
 * result/error/exception/view/host/changes. call tries three routes in order:
 * AbstractTask.execute, hoststub.Hosted, then a reflective method picked by findMethod with Args
 * converting each argument. Argument conversion reaches back into record, which reads the store
 * and appends to UNSAVED, so the store must be loaded before call runs.
 */
package kd.hr.hlcm.example;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import hoststub.Events;
import hoststub.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Plays the host's part: loads a data file into the in-memory store, calls one method of the project as the
 * host would, and prints the result, what a form view received and the records written, as one JSON document.
 * <p>
 * Usage: HostRunner DATA.json CLASS METHOD [ARG ...]
 */
public final class HostRunner {

    /** Records handed over unsaved ("new:entity:id"): stored when the call returns, as the host's save does. */
    private static final List<DynamicObject> UNSAVED = new ArrayList<>();

    private HostRunner() {
    }

    /**
     * Exits with 2 when the data path, class or method is missing; a reported call error gives
     * exit code 1 further down.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: HostRunner DATA.json CLASS METHOD [ARG ...]");
            System.exit(2);
        }
        // POI logs through Log4j, which has no provider here: keep its warning out of the JSON output.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // The data file is read as UTF-8; everything from the fourth argument on becomes the
        // method arguments, an empty array when there are none.
        Map<String, Object> out = run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
            args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        // WriteMapNullValue keeps "result": null for void calls in the output, and
        // DisableCircularReferenceDetect writes shared objects in full instead of as fastjson $ref
        // links.
        System.out.println(JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
            SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteNonStringKeyAsString));
        // -Dstore.out=FILE keeps the store as it is after the call, as a data file for the next run.
        if (System.getProperty("store.out") != null) {
            // Written after the call whether or not it failed, so the file holds whatever the call
            // wrote to the store.
            Files.write(Paths.get(System.getProperty("store.out")), JSON.toJSONString(Store.get().toDataFile(),
                SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        }
        // Exits only after both the JSON output and the optional store file are written.
        if (out.containsKey("error")) {
            System.exit(1);
        }
    }

    /** Loads the data, makes the call and gathers the output document. */
    public static Map<String, Object> run(String data, String className, String methodName, String... args)
        throws Exception {
        // Every piece of shared state is reset first, so repeated calls to run within one JVM
        // start clean; UNSAVED must be cleared because record only ever appends to it.
        Store.reset().loadJson(data);
        Events.clear();
        hoststub.FormViews.clear();
        UNSAVED.clear();
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            // The unsaved records are saved under their own entity names only when the call
            // returns normally, because a throw skips the loop.
            out.put("result", Store.toJson(call(findClass(className), methodName, args)));
            for (DynamicObject obj : UNSAVED) {
                Store.get().save(obj.getDataEntityType().getName(), obj);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Falls back to toString when the cause has no message, so the error key always holds
            // text.
            out.put("error", cause.getMessage() == null ? cause.toString() : cause.getMessage());
            out.put("exception", cause.getClass().getName());
            cause.printStackTrace();
        }
        // The view and host keys appear only when something was recorded; changes is always
        // present.
        if (!hoststub.FormViews.report().isEmpty()) {
            out.put("view", hoststub.FormViews.report());
        }
        if (!Events.all().isEmpty()) {
            out.put("host", Events.all());
        }
        out.put("changes", Store.get().changes());
        return out;
    }

    /**
     * Dispatches by route and returns the raw result, which run then turns into JSON.
     */
    private static Object call(Class<?> clazz, String methodName, String[] args) throws Exception {
        if (AbstractTask.class.isAssignableFrom(clazz) && "execute".equals(methodName)) {
            // A task gets a new instance from the no-arg constructor and the first argument as its
            // parameter map; any further arguments are ignored, and the result is null.
            Map<String, Object> params = args.length > 0 ? JSON.parseObject(args[0]) : new LinkedHashMap<>();
            ((AbstractTask) newInstance(clazz)).execute(RequestContext.get(), params);
            return null;
        }
        // hoststub.Hosted is asked first, and NOT_HOSTED is compared by identity to fall through
        // to reflection.
        Object hosted = hoststub.Hosted.call(clazz, methodName, args);
        if (hosted != hoststub.Hosted.NOT_HOSTED) {
            return hosted;
        }
        // Generic parameter types are used so that Args.convert can detect List<DynamicObject>.
        Method method = findMethod(clazz, methodName, args);
        Object[] values = new Object[args.length];
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; i < args.length; i++) {
            values[i] = Args.convert(args[i], types[i]);
        }
        // Makes private and protected methods callable.
        method.setAccessible(true);
        // Instance methods run on the object from instanceOf; static methods get a null target.
        Object target = Modifier.isStatic(method.getModifiers()) ? null : instanceOf(clazz);
        return method.invoke(target, values);
    }

    /**
     * Gathers declared methods from the class up through its superclasses (subclass first, private
     * included, synthetic excluded), then public methods such as interface defaults. The first
     * candidate that Args.fits accepts wins, otherwise the first candidate is used. Example: for
     * foo(String) and foo(DynamicObject) with "hr_person:5", the String version fails fits, so
     * foo(DynamicObject) is chosen.
     */
    private static Method findMethod(Class<?> clazz, String name, String[] args) {
        List<Method> candidates = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length && !m.isSynthetic()) {
                    candidates.add(m);
                }
            }
        }
        // contains relies on Method.equals (declaring class, name, parameter types), so a method
        // already gathered above is not added twice.
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && !candidates.contains(m)) {
                candidates.add(m);
            }
        }
        if (candidates.isEmpty()) {
            throw new IllegalArgumentException("no method " + name + " with " + args.length + " arguments in " + clazz);
        }
        for (Method m : candidates) {
            if (Args.fits(m.getParameterTypes(), args)) {
                return m;
            }
        }
        return candidates.get(0);
    }

    /** The instance the code itself uses: getInstance() of the class or of its interface, else a new one. */
    private static Object instanceOf(Class<?> clazz) throws Exception {
        // The class is tried first, then its directly implemented interfaces, and getMethod only
        // finds public accessors. A static getInstance counts when it returns the class or a
        // subtype, or when it sits on an interface. Its result is used only if it is an instance
        // of the class. Example: for SignActivity, ISignActivity.getInstance is tried, and its
        // object is used only when it is a SignActivity.
        List<Class<?>> owners = new ArrayList<>();
        owners.add(clazz);
        owners.addAll(Arrays.asList(clazz.getInterfaces()));
        for (Class<?> owner : owners) {
            try {
                Method m = owner.getMethod("getInstance");
                if (Modifier.isStatic(m.getModifiers()) && clazz.isAssignableFrom(m.getReturnType())
                    || Modifier.isStatic(m.getModifiers()) && owner != clazz) {
                    Object obj = m.invoke(null);
                    if (clazz.isInstance(obj)) {
                        return obj;
                    }
                }
            } catch (NoSuchMethodException e) {
                // no singleton accessor here
            }
        }
        // With no suitable accessor, a fresh instance is created through the no-arg constructor.
        return newInstance(clazz);
    }

    /**
     * Requires a no-arg constructor, which may be private; otherwise getDeclaredConstructor throws
     * NoSuchMethodException.
     */
    private static Object newInstance(Class<?> clazz) throws Exception {
        java.lang.reflect.Constructor<?> c = clazz.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** A class by full name, or by simple name among the project's classes. */
    static Class<?> findClass(String name) throws Exception {
        // A name containing a dot is taken as fully qualified and loaded directly.
        if (name.contains(".")) {
            return Class.forName(name);
        }
        // Searches the class-path directories under both package roots and skips non-file URLs
        // such as jars. The first class file found is returned, so when a simple name exists in
        // several packages, the directory listing order decides.
        for (String root : new String[]{"kd/hr/hlcm", "kd/sdk/hr/hlcm"}) {
            java.util.Enumeration<URL> urls = HostRunner.class.getClassLoader().getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                File base = new File(url.toURI());
                Collection<File> found = new ArrayList<>();
                find(base, name + ".class", found);
                for (File f : found) {
                    // Example: base .../kd/hr/hlcm and a file at
                    // business/common/HLCMCommonRepository.class give the relative path
                    // business/common/HLCMCommonRepository.class, which becomes
                    // kd.hr.hlcm.business.common.HLCMCommonRepository.
                    String rel = base.toURI().relativize(f.toURI()).getPath();
                    String cls = (root + "/" + rel).replace('/', '.').replaceAll("\\.class$", "");
                    return Class.forName(cls);
                }
            }
        }
        throw new ClassNotFoundException(name);
    }

    /**
     * Recursive depth-first walk; listFiles returns null for a path it cannot list, which ends
     * that branch.
     */
    private static void find(File dir, String fileName, Collection<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                find(f, fileName, found);
            } else if (f.getName().equals(fileName)) {
                found.add(f);
            }
        }
    }

    /**
     * The entity is the text between the optional "new:" and the last colon, and the id is the
     * text after it. Example: "new:hlcm_contractapplybase:42" gives entity hlcm_contractapplybase,
     * id 42 and the unsaved path. A missing record throws IllegalArgumentException naming the
     * reference.
     */
    static DynamicObject record(String ref) {
        boolean unsaved = ref.startsWith("new:");
        int colon = ref.lastIndexOf(':');
        String entity = ref.substring(unsaved ? "new:".length() : 0, colon);
        Long pk = Long.valueOf(ref.substring(colon + 1));
        // Unsaved references go through Store.take and stored ones through Store.load.
        DynamicObject obj = unsaved ? Store.get().take(entity, pk) : Store.get().load(entity, pk);
        if (obj == null) {
            throw new IllegalArgumentException("no record " + ref);
        }
        if (unsaved) {
            // Queued here and saved by run only after the call returns normally.
            UNSAVED.add(obj);
        }
        return obj;
    }
}
