/*
 * Exposes ParameterPoint.fitness against a sampled target, which the biome mixin compares across
 * points with lower counting as closer.
 */
package com.evdalor.biomecontrolengine.mixin;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Climate.ParameterPoint.class)
public interface ParameterPointAccessor {
    @Invoker("fitness")
    long bce$callFitness(Climate.TargetPoint target);
}
