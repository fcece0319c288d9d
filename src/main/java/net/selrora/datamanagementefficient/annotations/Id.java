package net.selrora.datamanagementefficient.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the int field that DataManager uses as the row key of an entity. The column is created as
 * INTEGER PRIMARY KEY AUTOINCREMENT, so add() ignores the value the object holds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
