/*
 * Stand-in for the part of NeoForge's loader that applies a mod's mixins (not NeoForge code).
 * Installed as the JVM's system class loader (-Djava.system.class.loader), it defines every class
 * whose bytes come from the build's own directories after the real Mixin transformer has run over
 * them, and leaves jar classes (JDK, Mixin, bus, Gson, JUnit) and this package to its parent.
 */
package net.neoforged.fml.loading.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class MixinClassLoader extends ClassLoader {

    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String OWN_PACKAGE = MixinClassLoader.class.getPackageName() + ".";

    static MixinClassLoader instance;
    private IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                URL url = name.startsWith(OWN_PACKAGE) ? null : getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !"file".equals(url.getProtocol())) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer().transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    /** Bootstraps Mixin once, before the first class it transforms, with the config the mod names. */
    private synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            // The side is fixed to CLIENT even under DEDICATED_SERVER, so only a config's client
            // mixins apply; NeoForge uses the side it runs as.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Mixins.addConfiguration(modsToml("config"));
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin environment did not reach DEFAULT", e);
            }
            transformer = ((LaunchMixinService) MixinService.getService()).createTransformer();
        }
        return transformer;
    }

    /** The first value of the given key in the mod's neoforge.mods.toml. */
    public static String modsToml(String key) {
        try (InputStream in = MixinClassLoader.class.getClassLoader().getResourceAsStream(MODS_TOML)) {
            if (in == null) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Matches the key in any table and takes the first quoted value; NeoForge reads the
            // file as TOML.
            Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
            if (!m.find()) throw new IllegalStateException(MODS_TOML + " has no " + key);
            return m.group(1);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
    }
}
