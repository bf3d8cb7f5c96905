package net.drarimex.comedec.comedeclink.apis.V4.types;

/**
 * Enum listant les différents types de fichiers de la démande
 * utilisés par Comedec Link en version V4
 */
public enum TypeFichierDemandeV4CL {
    /**
     * getTypeFichierCLDemande returns these values, with FICHIER_INCONNU as its fallback for any
     * unlisted code.
     */
    FICHIER_DEMANDE, // Fichier de la demande
    FICHIER_ENVELOPPE_DEMANDE, // Fichier d'enveloppe de la demande
    // default si le type ne correspond à rien
    FICHIER_INCONNU // Fichier de type inconnu

}
