// Stand-in for ACProgressLite's ACProgressConstant (cc.cloudist.acplibrary).
package cc.cloudist.acplibrary;

public final class ACProgressConstant {

    /** 花瓣顺时针转动 */
    public static final int DIRECT_CLOCKWISE = 100;

    private ACProgressConstant() {
    }
}
