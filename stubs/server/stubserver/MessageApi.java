// Stand-in backend, message feeds.
package stubserver;

class MessageApi {
    static void register(StandInServer s) {
    }
}
