/*
 * Carries one immutable flag that tells EventBus subscribers, such as the settings fragments,
 * whether the inventory has loaded.
 */
package day.cloudy.apps.mru.events;

public class InventoryLoadedEvent {

    private final boolean loaded;

    public InventoryLoadedEvent(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean getLoaded() {
        return loaded;
    }
}
