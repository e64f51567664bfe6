package solrifen.e_campus;

/**
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "solrifen.e_campus.permission.C2D_MESSAGE"; //$NON-NLS-1$

    }
}
