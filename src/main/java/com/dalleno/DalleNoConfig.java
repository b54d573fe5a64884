/*
 * Loads balance settings for item rolls from a properties file into package-visible static fields.
 * load() starts a Properties object with built-in defaults, lays the file's entries over them, and
 * then calls apply(). apply() parses and clamps each value into its field in a fixed order, so
 * each max can be bounded by its freshly set min. The merged set is then written back to the file.
 * rollJackpotEnchantCount, tierMin and tierMax read those fields, so they reflect the file only
 * after load() has run.
 */
package com.dalleno;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Balance settings are kept in static fields that load() fills from config/dalleno.properties.
 * Until load() runs, the field initialisers apply.
 */
final class DalleNoConfig {
    /**
     * Relative path, so it resolves against the process working directory; load() creates its
     * parent folder.
     */
    private static final Path PATH = Path.of("config", "dalleno.properties");

    /**
     * Probabilities in 0.0 to 1.0 after apply(); jackpotChance is also capped at affectedChance.
     */
    static double affectedChance = 0.25;
    static double jackpotChance = 0.001;
    static double nonJackpotEnchantChance = 0.03;
    /**
     * Count bounds stay within 1 to 5 with min <= max, because rollJackpotEnchantCount indexes the
     * five weights with count - 1.
     */
    static int jackpotEnchantMin = 1;
    static int jackpotEnchantMax = 5;
    /**
     * Relative weights for counts 1 to 5; they need not sum to 1, since the roll draws only
     * against the weights inside the min..max range.
     */
    static double enchantWeight1 = 0.10, enchantWeight2 = 0.25, enchantWeight3 = 0.35, enchantWeight4 = 0.20, enchantWeight5 = 0.10;
    static boolean jackpotAnnouncement = true;
    static boolean jackpotEffects = true;

    static boolean enableWeapons = true;
    static boolean enableTools = true;
    static boolean enableArmor = true;
    static boolean enableOther = true;

    /**
     * Per-tier value ranges; apply() keeps each min at least 0.05 (1.0001 for every jackpot range)
     * and each max between its min and 10.
     */
    static double badMin = 0.65, badMax = 1.15;
    static double goodMin = 0.85, goodMax = 1.30;
    static double amazingMin = 0.90, amazingMax = 1.60;
    static double jackpotMin = 1.10, jackpotMax = 2.50;
    static double jackpotDurabilityMin = 1.75, jackpotDurabilityMax = 2.50;
    static double jackpotAttackDamageMin = 1.50, jackpotAttackDamageMax = 2.00;
    static double jackpotAttackSpeedMin = 1.25, jackpotAttackSpeedMax = 1.60;
    static double jackpotMiningSpeedMin = 1.50, jackpotMiningSpeedMax = 2.00;
    static double jackpotArmorMin = 1.30, jackpotArmorMax = 1.60;
    static double jackpotToughnessMin = 1.40, jackpotToughnessMax = 1.80;
    static double jackpotKnockbackMin = 1.10, jackpotKnockbackMax = 1.40;

    static void load() {
        Properties p = defaults();
        try {
            // Creating the folder first lets newOutputStream below create the file on a first run
            // when neither exists.
            Files.createDirectories(PATH.getParent());
            // Without a file, p keeps only the defaults and the fields are set from them.
            if (Files.exists(PATH)) {
                // Entries from the file replace the matching defaults; keys not in the defaults
                // are kept and written back too.
                try (InputStream in = Files.newInputStream(PATH)) { p.load(in); }
            }
            // An IOException while reading skips this call and leaves the fields as they were; one
            // while writing comes after it, so the parsed values stay in effect.
            apply(p);
            // Write the file back so that any missing keys appear with their defaults
            Properties out = defaults();
            out.putAll(p);
            try (OutputStream stream = Files.newOutputStream(PATH)) {
                // The file gets the raw strings, not the clamped values, so an out-of-range entry
                // stays in the file as written.
                out.store(stream, "Razor's Roll 1.1.2 balance configuration. Chances use 0.0-1.0; stat ranges are multipliers (1.0 = vanilla). Restart after editing.");
            }
        } catch (IOException e) {
            System.err.println("[Razor's Roll] Could not load config/dalleno.properties; using defaults: " + e.getMessage());
        }
    }

    /**
     * Keys and values mirror the field initialisers; load() uses this both as the base under the
     * file and as the base of the written copy.
     */
    private static Properties defaults() {
        Properties p = new Properties();
        p.setProperty("roll.affectedChance", "0.25");
        p.setProperty("roll.jackpotChance", "0.001");
        p.setProperty("roll.nonJackpotEnchantChance", "0.03");
        p.setProperty("jackpot.enchantMin", "1");
        p.setProperty("jackpot.enchantMax", "5");
        p.setProperty("jackpot.enchantWeight1", "0.10");
        p.setProperty("jackpot.enchantWeight2", "0.25");
        p.setProperty("jackpot.enchantWeight3", "0.35");
        p.setProperty("jackpot.enchantWeight4", "0.20");
        p.setProperty("jackpot.enchantWeight5", "0.10");
        p.setProperty("jackpot.announcement", "true");
        p.setProperty("jackpot.effects", "true");
        p.setProperty("items.weapons", "true");
        p.setProperty("items.tools", "true");
        p.setProperty("items.armor", "true");
        p.setProperty("items.otherDamageable", "true");
        p.setProperty("stats.bad.min", "0.65"); p.setProperty("stats.bad.max", "1.15");
        p.setProperty("stats.good.min", "0.85"); p.setProperty("stats.good.max", "1.30");
        p.setProperty("stats.amazing.min", "0.90"); p.setProperty("stats.amazing.max", "1.60");
        p.setProperty("stats.jackpot.min", "1.10"); p.setProperty("stats.jackpot.max", "2.50");
        p.setProperty("jackpot.stats.durability.min", "1.75"); p.setProperty("jackpot.stats.durability.max", "2.50");
        p.setProperty("jackpot.stats.attackDamage.min", "1.50"); p.setProperty("jackpot.stats.attackDamage.max", "2.00");
        p.setProperty("jackpot.stats.attackSpeed.min", "1.25"); p.setProperty("jackpot.stats.attackSpeed.max", "1.60");
        p.setProperty("jackpot.stats.miningSpeed.min", "1.50"); p.setProperty("jackpot.stats.miningSpeed.max", "2.00");
        p.setProperty("jackpot.stats.armor.min", "1.30"); p.setProperty("jackpot.stats.armor.max", "1.60");
        p.setProperty("jackpot.stats.toughness.min", "1.40"); p.setProperty("jackpot.stats.toughness.max", "1.80");
        p.setProperty("jackpot.stats.knockbackResistance.min", "1.10"); p.setProperty("jackpot.stats.knockbackResistance.max", "1.40");
        return p;
    }

    /**
     * Order matters: each max is read after its min and uses it as lower bound, and jackpotChance
     * is read after affectedChance, so affectedChance=0.1 with jackpotChance=0.2 leaves
     * jackpotChance at 0.1. Because p holds every default key, a fallback is only reached when a
     * value fails to parse.
     */
    private static void apply(Properties p) {
        affectedChance = chance(p, "roll.affectedChance", affectedChance);
        // A jackpot is a kind of affected roll, so it can never be more likely
        jackpotChance = Math.min(affectedChance, chance(p, "roll.jackpotChance", jackpotChance));
        nonJackpotEnchantChance = chance(p, "roll.nonJackpotEnchantChance", nonJackpotEnchantChance);
        // These use fixed fallbacks of 1 and 5, not the prior field values; enchantMax is clamped
        // up to the new enchantMin, so a file with min 4 and max 2 yields the range 4..4.
        jackpotEnchantMin = integer(p, "jackpot.enchantMin", 1, 1, 5);
        jackpotEnchantMax = integer(p, "jackpot.enchantMax", 5, jackpotEnchantMin, 5);
        enchantWeight1 = weight(p, "jackpot.enchantWeight1", enchantWeight1);
        enchantWeight2 = weight(p, "jackpot.enchantWeight2", enchantWeight2);
        enchantWeight3 = weight(p, "jackpot.enchantWeight3", enchantWeight3);
        enchantWeight4 = weight(p, "jackpot.enchantWeight4", enchantWeight4);
        enchantWeight5 = weight(p, "jackpot.enchantWeight5", enchantWeight5);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so entries such as
        // yes or 1 are read as false.
        jackpotAnnouncement = bool(p, "jackpot.announcement", true);
        jackpotEffects = bool(p, "jackpot.effects", true);
        enableWeapons = bool(p, "items.weapons", true); enableTools = bool(p, "items.tools", true);
        enableArmor = bool(p, "items.armor", true); enableOther = bool(p, "items.otherDamageable", true);
        // Example: stats.bad.min=0.01 becomes 0.05, and then stats.bad.max=0.03 is raised to that
        // same 0.05.
        badMin = number(p, "stats.bad.min", badMin, .05, 10); badMax = number(p, "stats.bad.max", badMax, badMin, 10);
        goodMin = number(p, "stats.good.min", goodMin, .05, 10); goodMax = number(p, "stats.good.max", goodMax, goodMin, 10);
        amazingMin = number(p, "stats.amazing.min", amazingMin, .05, 10); amazingMax = number(p, "stats.amazing.max", amazingMax, amazingMin, 10);
        // The 1.0001 floor keeps every jackpot minimum strictly above 1.
        jackpotMin = number(p, "stats.jackpot.min", jackpotMin, 1.0001, 10); jackpotMax = number(p, "stats.jackpot.max", jackpotMax, jackpotMin, 10);
        jackpotDurabilityMin = number(p, "jackpot.stats.durability.min", jackpotDurabilityMin, 1.0001, 10); jackpotDurabilityMax = number(p, "jackpot.stats.durability.max", jackpotDurabilityMax, jackpotDurabilityMin, 10);
        jackpotAttackDamageMin = number(p, "jackpot.stats.attackDamage.min", jackpotAttackDamageMin, 1.0001, 10); jackpotAttackDamageMax = number(p, "jackpot.stats.attackDamage.max", jackpotAttackDamageMax, jackpotAttackDamageMin, 10);
        jackpotAttackSpeedMin = number(p, "jackpot.stats.attackSpeed.min", jackpotAttackSpeedMin, 1.0001, 10); jackpotAttackSpeedMax = number(p, "jackpot.stats.attackSpeed.max", jackpotAttackSpeedMax, jackpotAttackSpeedMin, 10);
        jackpotMiningSpeedMin = number(p, "jackpot.stats.miningSpeed.min", jackpotMiningSpeedMin, 1.0001, 10); jackpotMiningSpeedMax = number(p, "jackpot.stats.miningSpeed.max", jackpotMiningSpeedMax, jackpotMiningSpeedMin, 10);
        jackpotArmorMin = number(p, "jackpot.stats.armor.min", jackpotArmorMin, 1.0001, 10); jackpotArmorMax = number(p, "jackpot.stats.armor.max", jackpotArmorMax, jackpotArmorMin, 10);
        jackpotToughnessMin = number(p, "jackpot.stats.toughness.min", jackpotToughnessMin, 1.0001, 10); jackpotToughnessMax = number(p, "jackpot.stats.toughness.max", jackpotToughnessMax, jackpotToughnessMin, 10);
        jackpotKnockbackMin = number(p, "jackpot.stats.knockbackResistance.min", jackpotKnockbackMin, 1.0001, 10); jackpotKnockbackMax = number(p, "jackpot.stats.knockbackResistance.max", jackpotKnockbackMax, jackpotKnockbackMin, 10);
    }

    // Weighted pick of an enchant count between jackpotEnchantMin and jackpotEnchantMax
    static int rollJackpotEnchantCount() {
        // Index i - 1 maps count i to its weight, which is why the bounds must stay within 1..5.
        double[] w = {enchantWeight1, enchantWeight2, enchantWeight3, enchantWeight4, enchantWeight5};
        double total = 0;
        for (int i = jackpotEnchantMin; i <= jackpotEnchantMax; i++) total += w[i - 1];
        // If every weight in range is zero, nextDouble(total) would throw, so the lowest count is
        // returned instead.
        if (total <= 0) return jackpotEnchantMin;
        // The draw is uniform in [0, total), and subtracting weights walks the cumulative sums.
        // With the defaults and a roll of 0.30: 0.30 - 0.10 = 0.20, then 0.20 - 0.25 = -0.05, so
        // the count is 2.
        double roll = ThreadLocalRandom.current().nextDouble(total);
        for (int i = jackpotEnchantMin; i <= jackpotEnchantMax; i++) {
            roll -= w[i - 1];
            if (roll < 0) return i;
        }
        // Covers the case where floating-point rounding keeps roll from going below zero after the
        // last weight.
        return jackpotEnchantMax;
    }

    /**
     * Each of the four tiers BAD, GOOD, AMAZING and JACKPOT maps to its min field as last set by
     * load() or the initialiser.
     */
    static double tierMin(DalleNo.Tier tier) { return switch (tier) { case BAD -> badMin; case GOOD -> goodMin; case AMAZING -> amazingMin; case JACKPOT -> jackpotMin; }; }
    /**
     * Pairs with tierMin; after load(), apply() ensures the returned max is not below that tier's
     * min.
     */
    static double tierMax(DalleNo.Tier tier) { return switch (tier) { case BAD -> badMax; case GOOD -> goodMax; case AMAZING -> amazingMax; case JACKPOT -> jackpotMax; }; }

    private static boolean bool(Properties p, String key, boolean fallback) { return Boolean.parseBoolean(p.getProperty(key, Boolean.toString(fallback)).trim()); }
    private static double chance(Properties p, String key, double fallback) { return number(p, key, fallback, 0, 1); }
    /**
     * Weights are only clamped to 0..1000000, not normalised, since rollJackpotEnchantCount draws
     * against their total.
     */
    private static double weight(Properties p, String key, double fallback) { return number(p, key, fallback, 0, 1_000_000); }
    /**
     * Out-of-range values are clamped. Unparsable ones return the fallback, which is the value the
     * field held before this call, clamped too, so a max never falls below a just-raised min.
     */
    private static double number(Properties p, String key, double fallback, double min, double max) {
        double value;
        // trim() lets values carry surrounding spaces; a parse failure falls back to the prior
        // field value, which is then clamped like any other.
        try { value = Double.parseDouble(p.getProperty(key, Double.toString(fallback)).trim()); } catch (Exception e) { value = fallback; }
        return Math.max(min, Math.min(max, value));
    }
    private static int integer(Properties p, String key, int fallback, int min, int max) {
        // Unlike number(), a parse failure returns the fallback unclamped; the callers pass 1 and
        // 5, which already lie within their bounds.
        try { return Math.max(min, Math.min(max, Integer.parseInt(p.getProperty(key, Integer.toString(fallback)).trim()))); } catch (Exception e) { return fallback; }
    }
}
