/*
 * Exposes the MIPUSH_RECEIVE permission string as a compile-time constant.
 */
package cn.garretix.doudou;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "cn.garretix.doudou.permission.MIPUSH_RECEIVE";
  }
}
