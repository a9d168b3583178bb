// Stand-in backend, profile, settings and feedback calls.
package stubserver;

class ProfileApi {
    static void register(StandInServer s) {
    }
}
