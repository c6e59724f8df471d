package com.dorvofen.mapping.manager;

import com.dorvofen.core.bundles.Bundle;

/**
 * A building's bundle as BuildingBundleManager stores it
 */
class BuildingBundle implements Bundle {
}
