package net.drarimex.comedec.comedeclink.apis.V4.types;

/**
 * Enum listant les différents types de fichiers de la reponse
 * utilisés par Comedec Link en version V4
 */
public enum TypeFichierReponseV4CL {
    /**
     * FICHIER_REPONSE comes from four platform codes. The enveloppe, signature and preuve values
     * each come from a single code.
     */
    FICHIER_REPONSE, // Fichier de la reponse
    FICHIER_ENVELOPPE_REPONSE, // Fichier d'enveloppe de la reponse
    FICHIER_SIGNATURE, // Fichier de la signature
    FICHIER_PREUVE_SIGNATURE, // Fichier de la preuve de verification de signature
    FICHIER_INCONNU // Fichier de type inconnu
}
