/*
 * Stand-in for the Solvario SDK: the entity that a request's answer is read into.
 */
package cn.solvario.sdk.entity;

public class BaseEntity {
}
