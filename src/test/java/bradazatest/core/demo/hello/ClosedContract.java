/*
 * Declares a one-method cloud contract that TestApp turns off with
 * CloudServiceConf.buildWithDisable, so calls to a closed service can be checked.
 */
package bradazatest.core.demo.hello;

import bradaza.core.CloudContract;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;

/** A contract whose CloudServiceConf is disabled. */
public interface ClosedContract extends CloudContract<ClosedContract> {
    SingleResult<String> open(ServiceContext context, HelloContract.GreetRequest request);
}
