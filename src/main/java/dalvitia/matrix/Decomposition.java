package dalvitia.matrix;

/** decomposition d'une matrice pleine, ecrite sur la matrice elle-meme */
public interface Decomposition {
  void decomp(Matrix A);

  /** determinant de la derniere matrice decomposee */
  double determinant();
}
