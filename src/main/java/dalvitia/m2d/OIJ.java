package dalvitia.m2d;

/** Repere (O, i, j) dans lequel un objet 2D est trace. */
public class OIJ {
}
