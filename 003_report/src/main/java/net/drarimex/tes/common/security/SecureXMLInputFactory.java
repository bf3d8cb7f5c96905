/*
 * Gives StAX factories that read no DTD and resolve no external entity, for XML that comes from
 * outside the program.
 */
package net.drarimex.tes.common.security;

import javax.xml.stream.XMLInputFactory;

public final class SecureXMLInputFactory {

    private SecureXMLInputFactory() {
    }

    public static XMLInputFactory newFactory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }
}
