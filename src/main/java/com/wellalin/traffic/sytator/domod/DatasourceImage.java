package com.wellalin.traffic.sytator.domod;

import sytator.domod.CountDataFile;

/**
 * An image or other document kept with a datasource.
 */
public class DatasourceImage extends CountDataFile
{
}
