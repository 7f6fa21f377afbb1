/*
 * Lists the per-residence permission toggles, each with its default value, and maps typed names
 * onto them.
 */
package sk.sellerex.res;

/*
Residence flags with their default values; mob-spawn and entry are allowed
by default, all others denied.
*/
public enum Flag {
    BUILD(false),
    INTERACT(false),
    CONTAINER(false),
    PVP(false),
    EXPLOSIONS(false),
    FIRE_SPREAD(false),
    MOB_SPAWN(true),
    ENTRY(true),
    TP(false),
    MOB_GRIEF(false);

    public final boolean def;

    Flag(boolean def) {
        this.def = def;
    }

    public static Flag parse(String s) {
        try {
            // Accepts names in any case, with hyphens in place of underscores, so mob-spawn
            // becomes MOB_SPAWN. Unknown names yield null instead of throwing.
            return valueOf(s.toUpperCase().replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
