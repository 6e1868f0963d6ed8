/*
 * Marker interface with no methods, annotated @Indexed for Spring's candidate component index.
 */
package bradaza.core;

import org.springframework.stereotype.Indexed;

@Indexed
public interface RApiProxy {
}
