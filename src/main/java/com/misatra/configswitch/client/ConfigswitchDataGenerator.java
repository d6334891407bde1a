/*
 * Fabric data-generation entrypoint that creates a single pack and adds no providers to it.
 */
package com.misatra.configswitch.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/**
 * Marked client-only, so Fabric strips this class when running in a server environment.
 */
@Environment(EnvType.CLIENT)
public class ConfigswitchDataGenerator implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        fabricDataGenerator.createPack();
    }
}
