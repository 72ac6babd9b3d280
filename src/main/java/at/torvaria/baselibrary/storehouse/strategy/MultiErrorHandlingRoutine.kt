/*
 * Two stateless routines for choosing how multiple errors are handled.
 */
package at.torvaria.baselibrary.storehouse.strategy

sealed class MultiErrorHandlingRoutine {

    class SkipError : MultiErrorHandlingRoutine()

    class Meticulous : MultiErrorHandlingRoutine()

}
