package dalvitia.m2d;

import dalvitia.tools.DalvitiaObject;

/** Objet du plan, trace dans un repere OIJ. */
public abstract class Object2D extends DalvitiaObject implements Cloneable {

  /** repere associe (null si aucun) */
  protected OIJ rep;

  public Object2D() {
  }

  public Object2D(OIJ rep) {
    this.rep = rep;
  }

  /** appele quand le repere associe change */
  public abstract void changeOIJ(OIJ rep);

  /** copie superficielle ; le repere n'est pas duplique */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
}
