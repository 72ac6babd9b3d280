/*
 * Stand-in for the Mapbox maps SDK's Expression (see com.mapbox.mapboxsdk.Mapbox): an operator
 * with its arguments, kept as written; nothing evaluates it here.
 */
package com.mapbox.mapboxsdk.style.expressions;

import java.util.Arrays;

public class Expression {

  private final String operator;
  private final Object[] arguments;

  Expression(String operator, Object... arguments) {
    this.operator = operator;
    this.arguments = arguments;
  }

  public static Expression get(String key) {
    return new Expression("get", key);
  }

  public static Expression has(String key) {
    return new Expression("has", key);
  }

  public static Expression literal(Object value) {
    return new Expression("literal", value);
  }

  public static Expression toNumber(Expression input) {
    return new Expression("to-number", input);
  }

  public static Expression toColor(Expression input) {
    return new Expression("to-color", input);
  }

  public static Expression toString(Expression input) {
    return new Expression("to-string", input);
  }

  public static Expression division(Expression a, Expression b) {
    return new Expression("/", a, b);
  }

  public static Expression all(Expression... conditions) {
    return new Expression("all", (Object[]) conditions);
  }

  public static Expression gt(Expression a, Expression b) {
    return new Expression(">", a, b);
  }

  public static Expression gte(Expression a, Expression b) {
    return new Expression(">=", a, b);
  }

  public static Expression lt(Expression a, Expression b) {
    return new Expression("<", a, b);
  }

  @Override
  public String toString() {
    // Prints the arguments as one nested list, so get("name") gives ["get", [name]], where the
    // Mapbox class lists each argument flat after the operator.
    return "[\"" + operator + "\", " + Arrays.toString(arguments) + "]";
  }
}
