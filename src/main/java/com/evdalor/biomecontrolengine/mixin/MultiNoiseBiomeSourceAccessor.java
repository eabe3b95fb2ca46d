/*
 * Exposes the private parameters() method of MultiNoiseBiomeSource, so the biome-selection mixin
 * can read the list that maps climate parameter points to biomes.
 */
package com.evdalor.biomecontrolengine.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MultiNoiseBiomeSource.class)
public interface MultiNoiseBiomeSourceAccessor {
    @Invoker("parameters")
    Climate.ParameterList<Holder<Biome>> bce$callParameters();
}
