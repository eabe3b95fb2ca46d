/*
 * Intercepts both getNoiseBiome lookups of the multi-noise biome source and, when the weight cache
 * reports non-default settings, replaces vanilla's nearest-climate-point biome with a weighted
 * choice. Both hooks pass the target into bce$run, which reads the parameter list through the
 * accessor mixins and builds or reuses a BiomeWeightCache held in one static reference shared by
 * every instance. It then scores the vanilla biome's entries and each custom entry, and the lowest
 * score wins. Any exception leaves the vanilla result in place and is logged once.
 */
package com.evdalor.biomecontrolengine.mixin;

import com.mojang.datafixers.util.Pair;
import com.evdalor.biomecontrolengine.config.BiomeWeightCache;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("BiomeControlEngine");
    /**
     * Set by the first failure so that later failures in either hook stay silent.
     */
    private static final AtomicBoolean warned = new AtomicBoolean(false);
    /**
     * Lets only the first call, from any thread or instance, log the entry count.
     */
    private static final AtomicBoolean infoPrinted = new AtomicBoolean(false);
    /**
     * Budget for the success log line; see the check-then-decrement at the end of bce$run.
     */
    private static final AtomicInteger successLogsRemaining = new AtomicInteger(5);
    /**
     * Holds the last cache built. It is passed to getOrBuild as the previous cache and then
     * replaced with whatever getOrBuild returns.
     */
    private static final AtomicReference<BiomeWeightCache> CACHE = new AtomicReference<>();

    /**
     * Runs before vanilla's coordinate lookup. Setting a return value cancels the vanilla body;
     * otherwise vanilla proceeds.
     */
    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;", at = @At("HEAD"), cancellable = true)
    private void bce$weightedLookupXYZ(int x, int y, int z, Climate.Sampler sampler, CallbackInfoReturnable<Holder<Biome>> cir) {
        try {
            // The sampler takes quart coordinates, and y is shifted left by 2 for the minY/maxY
            // checks, so quart 16 becomes 64.
            Climate.TargetPoint target = sampler.sample(x, y, z);
            // quart coordinate to block Y
            bce$run(target, y << 2, true, cir);
        } catch (Throwable t) {
            // Throwable is caught, so even errors fall back to vanilla because no return value was
            // set.
            bce$warnOnce(t);
        }
    }

    /**
     * This lookup has no Y, so hasY false turns off minY/maxY filtering and worldY 0 is never
     * read.
     */
    @Inject(method = "getNoiseBiome(Lnet/minecraft/world/level/biome/Climate$TargetPoint;)Lnet/minecraft/core/Holder;", at = @At("HEAD"), cancellable = true)
    private void bce$weightedLookupTarget(Climate.TargetPoint target, CallbackInfoReturnable<Holder<Biome>> cir) {
        try {
            bce$run(target, 0, false, cir);
        } catch (Throwable t) {
            bce$warnOnce(t);
        }
    }

    @SuppressWarnings("unchecked")
    private void bce$run(Climate.TargetPoint target, int worldY, boolean hasY, CallbackInfoReturnable<Holder<Biome>> cir) throws Exception {
        // A null list leaves nothing to weight, and returning without a value keeps vanilla's
        // result.
        Climate.ParameterList<Holder<Biome>> params = ((MultiNoiseBiomeSourceAccessor) this).bce$callParameters();
        if (params == null) return;

        // The cast goes through Object because ParameterList implements the accessor only once the
        // mixin is applied.
        ParameterListAccessor<Holder<Biome>> listAccessor = (ParameterListAccessor<Holder<Biome>>) (Object) params;
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> values = listAccessor.bce$callValues();

        // A null list is logged as -1 entries.
        if (infoPrinted.compareAndSet(false, true)) {
            LOGGER.info("[BiomeControlEngine] Список точек биомов получен, записей: {}",
                    values == null ? -1 : values.size());
        }
        if (values == null || values.isEmpty()) return;

        // Cache arrays are indexed by position in values, so every values.get(idx) below relies on
        // both coming from this same list.
        BiomeWeightCache cache = BiomeWeightCache.getOrBuild(CACHE.get(), values, MultiNoiseBiomeSourceMixin::bce$idOf);
        CACHE.set(cache);
        // When every entry is at its defaults, vanilla's result is left untouched.
        if (!cache.anyNonDefault) return;

        // Vanilla's choice is the baseline that custom entries must beat.
        Holder<Biome> vanillaBiome = listAccessor.bce$callFindValue(target);

        int[] vanillaIdx = cache.indicesByBiome.get(vanillaBiome);
        double bestScore = Double.MAX_VALUE;
        Holder<Biome> bestBiome = vanillaBiome;

        // A biome may own several points. Its lowest fitness is used, judged by its first entry's
        // Y range and weights. With no entry, or out of range, bestScore stays MAX_VALUE and any
        // eligible custom entry replaces it.
        if (vanillaIdx != null && vanillaIdx.length > 0) {
            int rep = vanillaIdx[0];
            boolean eligible = !hasY || (worldY >= cache.minY[rep] && worldY <= cache.maxY[rep]);
            if (eligible) {
                long vanillaFitness = Long.MAX_VALUE;
                for (int idx : vanillaIdx) {
                    Climate.ParameterPoint p = values.get(idx).getFirst();
                    // Entries flagged to ignore depth are scored with depth set to the middle of
                    // their own range.
                    Climate.TargetPoint effectiveTarget = cache.ignoreDepthAxis[idx] ? bce$neutralizeDepth(target, p) : target;
                    long f = ((ParameterPointAccessor) (Object) p).bce$callFitness(effectiveTarget);
                    if (f < vanillaFitness) vanillaFitness = f;
                }
                // priority entries always beat non-priority ones; fitness only orders them among themselves
                if (cache.priority[rep]) {
                    // For example, a fitness of 3 gives PRIORITY_SCORE_BASE + 3,000,000.
                    bestScore = BiomeWeightCache.PRIORITY_SCORE_BASE + vanillaFitness * 1.0e6;
                } else {
                    // For example, fitness 1000 with sizeFactor 0.5 and rarityBias 200 gives 700.
                    bestScore = vanillaFitness * cache.sizeFactor[rep] + cache.rarityBias[rep];
                }
            }
        }

        // Only custom entries compete. Because the comparison is strict, a tie keeps the earlier
        // winner.
        for (int idx : cache.customIndices) {
            boolean eligible = !hasY || (worldY >= cache.minY[idx] && worldY <= cache.maxY[idx]);
            if (!eligible) continue;
            Climate.ParameterPoint p = values.get(idx).getFirst();
            Climate.TargetPoint effectiveTarget = cache.ignoreDepthAxis[idx] ? bce$neutralizeDepth(target, p) : target;
            long rawFitness = ((ParameterPointAccessor) (Object) p).bce$callFitness(effectiveTarget);
            double score = cache.priority[idx] ? BiomeWeightCache.PRIORITY_SCORE_BASE + rawFitness * 1.0e6 : rawFitness * cache.sizeFactor[idx] + cache.rarityBias[idx];
            if (score < bestScore) {
                bestScore = score;
                bestBiome = values.get(idx).getSecond();
            }
        }

        // bestBiome is null only when findValue returned null and no custom entry won; vanilla
        // then runs unchanged.
        if (bestBiome != null) {
            // getAndDecrement returns a positive value at most five times, so at most five lines
            // are logged. The get() check stops further decrements once the budget is spent.
            if (bestBiome != vanillaBiome && successLogsRemaining.get() > 0
                    && successLogsRemaining.getAndDecrement() > 0) {
                LOGGER.info("[BiomeControlEngine] Взвешенный выбор применён, итоговый биом: {}", bce$idOf(bestBiome));
            }
            cir.setReturnValue(bestBiome);
        }
    }

    // replaces the sampled depth with the middle of the point's depth range so depth does not affect fitness
    private static Climate.TargetPoint bce$neutralizeDepth(Climate.TargetPoint target, Climate.ParameterPoint source) {
        Climate.Parameter depth = source.depth();
        // A range of -2000..2000 gives 0, and 1000..3001 gives 2000 because long division
        // truncates.
        long mid = (depth.min() + depth.max()) / 2L;
        return new Climate.TargetPoint(target.temperature(), target.humidity(), target.continentalness(), target.erosion(), mid, target.weirdness());
    }

    private static void bce$warnOnce(Throwable t) {
        if (warned.compareAndSet(false, true)) {
            LOGGER.error("Biome Control Engine: не удалось применить кастомный подбор биомов, используется ванильное поведение. Причина:", t);
        }
    }

    private static String bce$idOf(Holder<Biome> holder) {
        // Returns the registry id string, or null for a holder without a resource key.
        return holder.unwrapKey().map(k -> k.location()).map(ResourceLocation::toString).orElse(null);
    }
}
