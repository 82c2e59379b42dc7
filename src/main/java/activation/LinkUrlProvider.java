/*
 * Supplies the URL for each link type; a missing entry leaves that link without an intent.
 */
package activation;

import java.util.Map;

public interface LinkUrlProvider {

    Map<LinkType, String> getLinkUrls();
}
