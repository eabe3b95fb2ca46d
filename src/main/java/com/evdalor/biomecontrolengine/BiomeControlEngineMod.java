/*
 * Wires the mod into NeoForge. The constructor registers this instance on the game event bus, and
 * only on the client does it add the config screen and key binding. On the server, the biome
 * folder map is built in three stages. First comes a registry-wide scan just before the server
 * starts. Then each server level is rescanned as it loads, using that level's live biome source.
 * Once startup has finished, a summary warning is logged if any biomes are still unresolved.
 */
package com.evdalor.biomecontrolengine;

import com.evdalor.biomecontrolengine.client.ClientSetup;
import com.evdalor.biomecontrolengine.config.BiomeCategoryManager;
import com.evdalor.biomecontrolengine.config.BiomeConfigManager;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(BiomeControlEngineMod.MODID)
public class BiomeControlEngineMod {

    public static final String MODID = "biomecontrolengine";
    public static final Logger LOGGER = LoggerFactory.getLogger("BiomeControlEngine");

    public BiomeControlEngineMod(IEventBus modEventBus, ModContainer modContainer) {
        NeoForge.EVENT_BUS.register(this);

        // The distribution check keeps ClientSetup, which builds a KeyMapping and a screen
        // factory, from being touched on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.registerConfigScreen(modContainer);
            ClientSetup.registerKeyMappings(modEventBus);
        }

        LOGGER.info("Biome Control Engine инициализирован (автор: quillmoth)");
    }

    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        BiomeConfigManager.scanAndSync(event.getServer().registryAccess());
        BiomeCategoryManager.scanAndSync(event.getServer().registryAccess());
    }

    @SubscribeEvent
    public void onLevelLoad(LevelEvent.Load event) {
        // Load also fires for client levels; only a ServerLevel has a chunk generator whose biome
        // source can be read here.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            BiomeCategoryManager.scanLevel(
                    serverLevel.dimension(),
                    serverLevel.registryAccess(),
                    serverLevel.getChunkSource().getGenerator().getBiomeSource()
            );
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        BiomeCategoryManager.logUnresolvedSummary();
    }
}
