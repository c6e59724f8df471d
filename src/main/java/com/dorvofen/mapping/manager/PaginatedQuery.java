package com.dorvofen.mapping.manager;

import java.util.List;

/**
 * A bundle list file: {"data":[...]}
 */
class PaginatedQuery<T> {
    List<T> data;
}
