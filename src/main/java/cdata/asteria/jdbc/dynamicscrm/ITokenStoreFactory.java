/*
 * Contract for obtaining a token store for a suggested location; obtaining it may throw.
 */
package cdata.asteria.jdbc.dynamicscrm;

public interface ITokenStoreFactory {

    ITokenStore getStore(String suggestedLocation) throws Exception;

}
