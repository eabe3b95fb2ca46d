/*
 * Exposes Climate.ParameterList's values() list and findValue lookup, so the biome mixin can score
 * every parameter point itself and still get vanilla's chosen value.
 */
package com.evdalor.biomecontrolengine.mixin;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.world.level.biome.Climate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Climate.ParameterList.class)
public interface ParameterListAccessor<T> {
    @Invoker("values")
    List<Pair<Climate.ParameterPoint, T>> bce$callValues();

    @Invoker("findValue")
    T bce$callFindValue(Climate.TargetPoint target);
}
