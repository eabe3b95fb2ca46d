/* Stand-in for NeoForge's mod metadata (not NeoForge code): what neoforge.mods.toml says of a mod. */
package net.neoforged.neoforgespi.language;

/**
 * Declares only the display name; NeoForge's IModInfo also declares mod id, version and more.
 */
public interface IModInfo {
    String getDisplayName();
}
