package dalvitia.matrix;

/** decomposition d'une matrice bande, ecrite sur la matrice elle-meme */
public interface BandDecomposition {
  void decomp(BandMatrix A);

  /** determinant de la derniere matrice decomposee */
  double determinant();
}
