/*
 * Runs Bean Validation on an object and returns the message of one violation, or null when there
 * is none.
 */
package bradaza.core.util;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

public class ValidationUtils {
    /**
     * The factory is built once when the class loads and is shared; a validator is obtained from
     * it on each call.
     */
    private static ValidatorFactory factory = Validation.buildDefaultValidatorFactory();

    public static <T> String validate(T obj) {
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<T>> constraintViolations = validator.validate(obj);
        if (!constraintViolations.isEmpty()) {
            // The order of the violation set is not specified, so when there are several
            // violations it is not fixed which message is returned.
            return constraintViolations.iterator().next().getMessage();
        }

        return null;
    }
}
