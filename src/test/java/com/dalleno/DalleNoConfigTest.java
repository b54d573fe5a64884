/*
 * Tests the mod's balance settings by writing config/dalleno.properties in the working folder,
 * running the entrypoint, then checking DalleNoConfig's static fields, the file written back, the
 * one stderr line on failure and the weighted enchant-count roll. The fields are static and
 * outlive each start, so a test may start twice and rely on values from the first start, as the
 * unparsable-number test does.
 */
package com.dalleno;

import static org.junit.jupiter.api.Assertions.*;

import com.dalleno.example.StartMod;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Surefire runs these in target/test-work, so config/ is made there.
class DalleNoConfigTest {
    /**
     * Both paths are relative, so they resolve against the working folder the tests run in.
     */
    static final Path CONFIG = Path.of("config"), FILE = CONFIG.resolve("dalleno.properties");

    // With no file, a start writes the defaults and applies them, which resets every field.
    @BeforeEach
    void reset() throws IOException {
        clear();
        new DalleNo().onInitialize();
        // Deleting config/ again leaves no folder, so a test can write CONFIG as a plain file,
        // which it could not do over a directory.
        clear();
    }

    static void clear() throws IOException {
        if (!Files.exists(CONFIG)) return;
        try (Stream<Path> s = Files.walk(CONFIG)) {
            // Reverse order puts each child before its parent, so every folder is empty by the
            // time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    static void start(String text) throws IOException {
        Files.createDirectories(CONFIG);
        Files.writeString(FILE, text);
        new DalleNo().onInitialize();
    }

    static Properties written() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(FILE)) { p.load(in); }
        return p;
    }

    @Test
    void startThroughTheLoaderWritesEveryKeyWithItsDefault() throws Exception {
        // This goes through fabric.mod.json on the classpath, so it fails unless that resource
        // names DalleNo as the main entrypoint.
        StartMod.main(new String[0]);
        Properties p = written();
        // 38 is the number of known keys; the write-back test expects 39 because it adds one
        // unknown key.
        assertEquals(38, p.size());
        assertEquals("0.25", p.getProperty("roll.affectedChance"));
        assertEquals("1.40", p.getProperty("jackpot.stats.knockbackResistance.max"));
        assertTrue(Files.readString(FILE).startsWith("#Razor's Roll 1.1.2 balance configuration."));
    }

    @Test
    void loadReadsValuesInRangeAndClampsTheRest() throws IOException {
        start("""
                roll.affectedChance=0.4
                roll.jackpotChance=0.9
                roll.nonJackpotEnchantChance=-2
                jackpot.enchantMin=9
                jackpot.enchantMax=2
                jackpot.enchantWeight1=-1
                jackpot.enchantWeight2=5000000
                jackpot.enchantWeight3=7
                stats.bad.min=0.01
                stats.bad.max=20
                stats.good.min=1.5
                stats.good.max=1.2
                stats.jackpot.min=0.5
                jackpot.stats.armor.min=3
                jackpot.stats.armor.max=2
                """);
        // The expected values trace the bounds: 0.01 rises to 0.05 and 20 falls to 10, weights
        // land in 0 to 1,000,000, a jackpot minimum of 0.5 rises to 1.0001, and an enchant minimum
        // of 9 and maximum of 2 both become 5, so no maximum ends below its minimum.
        assertEquals(0.4, DalleNoConfig.affectedChance);
        assertEquals(0.4, DalleNoConfig.jackpotChance);
        assertEquals(0, DalleNoConfig.nonJackpotEnchantChance);
        assertEquals(5, DalleNoConfig.jackpotEnchantMin);
        assertEquals(5, DalleNoConfig.jackpotEnchantMax);
        assertEquals(0, DalleNoConfig.enchantWeight1);
        assertEquals(1_000_000, DalleNoConfig.enchantWeight2);
        assertEquals(7, DalleNoConfig.enchantWeight3);
        assertEquals(0.05, DalleNoConfig.badMin);
        assertEquals(10, DalleNoConfig.badMax);
        assertEquals(1.5, DalleNoConfig.goodMin);
        assertEquals(1.5, DalleNoConfig.goodMax);
        assertEquals(1.0001, DalleNoConfig.jackpotMin);
        assertEquals(3, DalleNoConfig.jackpotArmorMin);
        assertEquals(3, DalleNoConfig.jackpotArmorMax);
    }

    @Test
    void unparsableNumberKeepsThePreviousValueAndMisspelledBooleanIsOff() throws IOException {
        start("roll.affectedChance=0.6\nstats.amazing.max=3\n");
        // An unparsable or empty number keeps the value from the first start; "ture" reads as
        // false, while "TRUE" reads as true, so case does not matter.
        start("roll.affectedChance=lots\nstats.amazing.max=\njackpot.effects=ture\nitems.armor=TRUE\n");
        assertEquals(0.6, DalleNoConfig.affectedChance);
        assertEquals(3, DalleNoConfig.amazingMax);
        assertFalse(DalleNoConfig.jackpotEffects);
        assertTrue(DalleNoConfig.enableArmor);
        start("stats.bad.min=2\nstats.bad.max=1.5x\n");
        // "1.5x" fails to parse, and the expected 2 equals the new minimum, so the maximum is not
        // left below it.
        assertEquals(2, DalleNoConfig.badMax);
    }

    @Test
    void writeBackKeepsRawTextAndUnknownKeysAndAddsMissingOnes() throws IOException {
        start("roll.affectedChance=7\nitems.tools=nope\nmy.note=kept\n");
        Properties p = written();
        // The file keeps the raw "7" even though the field is clamped, and the invalid boolean
        // text is kept too.
        assertEquals("7", p.getProperty("roll.affectedChance"));
        assertEquals("nope", p.getProperty("items.tools"));
        assertEquals("kept", p.getProperty("my.note"));
        assertEquals("0.001", p.getProperty("roll.jackpotChance"));
        assertEquals(39, p.size());
    }

    @Test
    void configAsPlainFileReportsOneLineAndKeepsTheFields() throws IOException {
        DalleNoConfig.badMin = 0.7;
        Files.writeString(CONFIG, "not a folder");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        // Restoring stderr in finally keeps a failing start from leaving it captured for later
        // tests.
        try { new DalleNo().onInitialize(); } finally { System.setErr(err); }
        List<String> lines = captured.toString().lines().toList();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("[Razor's Roll] Could not load config/dalleno.properties"));
        // 0.7 surviving shows a failed load leaves the fields as they were.
        assertEquals(0.7, DalleNoConfig.badMin);
    }

    @Test
    void jackpotEnchantCountFollowsTheWeightsInsideTheRange() throws IOException {
        // Only weights 2 to 4 count, so the 50s on 1 and 5 are ignored: 2 gets 1 of 4, 3 gets 0,
        // and 4 gets 3 of 4, giving 0.25 and 0.75.
        start("jackpot.enchantMin=2\njackpot.enchantMax=4\njackpot.enchantWeight1=50\njackpot.enchantWeight2=1\n"
                + "jackpot.enchantWeight3=0\njackpot.enchantWeight4=3\njackpot.enchantWeight5=50\n");
        // Six slots let counts 1 to 5 be indexed directly.
        int[] seen = new int[6];
        int rolls = 20_000;
        for (int i = 0; i < rolls; i++) seen[DalleNoConfig.rollJackpotEnchantCount()]++;
        assertEquals(0, seen[1] + seen[3] + seen[5]);
        // 0.03 leaves room for chance over 20,000 rolls.
        assertEquals(0.25, seen[2] / (double) rolls, 0.03);
        assertEquals(0.75, seen[4] / (double) rolls, 0.03);
    }

    @Test
    void jackpotEnchantCountIsTheMinimumWhenTheRangeWeighsNothing() throws IOException {
        // Both in-range weights are 0, so every roll is expected to give the minimum, 3.
        start("jackpot.enchantMin=3\njackpot.enchantMax=4\njackpot.enchantWeight3=0\njackpot.enchantWeight4=0\n");
        for (int i = 0; i < 100; i++) assertEquals(3, DalleNoConfig.rollJackpotEnchantCount());
    }

    @Test
    void eachTierGetsItsOwnStatRange() throws IOException {
        start("stats.bad.min=0.5\nstats.bad.max=0.6\nstats.good.min=0.7\nstats.good.max=0.8\n"
                + "stats.amazing.min=0.9\nstats.amazing.max=1.7\nstats.jackpot.min=2\nstats.jackpot.max=3\n");
        // Pairs follow Tier's declared order, so reordering BAD, GOOD, AMAZING, JACKPOT breaks
        // this indexing.
        double[] expected = {0.5, 0.6, 0.7, 0.8, 0.9, 1.7, 2, 3};
        for (DalleNo.Tier t : DalleNo.Tier.values()) {
            assertEquals(expected[2 * t.ordinal()], DalleNoConfig.tierMin(t));
            assertEquals(expected[2 * t.ordinal() + 1], DalleNoConfig.tierMax(t));
        }
    }
}
