package dalvitia.tools;

/**
 * L'ensemble d'objets auquel appartient un DalvitiaObject ; il est passe aux methodes
 * d'ecriture et de lecture.
 */
public class DalvitiaSet {
}
