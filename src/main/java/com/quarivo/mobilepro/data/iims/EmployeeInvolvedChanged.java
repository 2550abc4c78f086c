/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.quarivo.mobilepro.data.iims;

public class EmployeeInvolvedChanged {
}
