package dalvitia.mathtools.parser;

/**
 * Noeud de l'arbre construit par Parser. type : 0 operateur (op, left, right), 1 nombre (value),
 * 2 fonction (svalue, argument left), 3 variable (svalue).
 */
class PNode {

  int type;
  double value;
  String svalue;
  int op;
  PNode left;
  PNode right;

  /** affiche le sous-arbre, un noeud par ligne, indente de level */
  void print(int level) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < level; i++) s.append("  ");
    switch (type) {
      case 0: s.append((char) op); break;
      case 1: s.append(value); break;
      default: s.append(svalue);
    }
    System.out.println(s);
    if (left != null) left.print(level + 1);
    if (right != null) right.print(level + 1);
  }
}
