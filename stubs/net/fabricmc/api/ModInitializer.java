// Stand-in for the mod loader's type, which no registry here serves: only the one method that the mod
// implements. The real loader brings this type, so the mod's jar leaves it out.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
