// Stand-in backend, the painting viewer, album detail, favourites into albums, and comments.
package stubserver;

class ViewerApi {
    static void register(StandInServer s) {
    }
}
