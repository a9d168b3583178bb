// Stand-in backend, share content.
package stubserver;

class ShareApi {
    static void register(StandInServer s) {
    }
}
