package dalvitia.matrix;

/** decomposition d'une matrice symetrique, ecrite sur la matrice elle-meme */
public interface SymDecomposition {
  void decomp(SymMatrix A);

  /** determinant de la derniere matrice decomposee */
  double determinant();
}
