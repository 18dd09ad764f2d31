/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package free.vpn.unblock.proxy.hellovpn;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "free.vpn.unblock.proxy.hellovpn.permission.C2D_MESSAGE";
  }
}
