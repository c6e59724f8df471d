package com.dorvofen.mapping.manager;

/**
 * A point or direction in the projected x/y plane. Operations return new vectors and leave this
 * one unchanged.
 */
class Vector2D {
    double x;
    double y;

    Vector2D() {
    }

    Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    Vector2D add(Vector2D other) {
        return new Vector2D(x + other.x, y + other.y);
    }

    Vector2D subtract(Vector2D other) {
        return new Vector2D(x - other.x, y - other.y);
    }

    Vector2D multiply(double scalar) {
        return new Vector2D(x * scalar, y * scalar);
    }

    double dotProduct(Vector2D other) {
        return x * other.x + y * other.y;
    }

    double length() {
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public String toString() {
        return "Vector2D{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
