// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {

    public ClientTickEvent() {
    }

    public static class Pre extends ClientTickEvent {

        public Pre() {
        }
    }

    public static class Post extends ClientTickEvent {

        public Post() {
        }
    }
}
