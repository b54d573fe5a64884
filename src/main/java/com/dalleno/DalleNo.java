package com.dalleno;

import net.fabricmc.api.ModInitializer;

/**
 * The mod's entrypoint, named in fabric.mod.json. The loader creates it and calls onInitialize at
 * game start, which is when the balance settings are read.
 */
public class DalleNo implements ModInitializer {
    // Roll outcomes; DalleNoConfig holds a stat range for each.
    enum Tier { BAD, GOOD, AMAZING, JACKPOT }

    @Override
    public void onInitialize() { DalleNoConfig.load(); }
}
