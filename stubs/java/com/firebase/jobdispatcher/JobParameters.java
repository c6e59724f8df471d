// Stand-in for Firebase JobDispatcher's com.firebase.jobdispatcher.JobParameters, which no registry
// serves: what a JobService is told about the job it runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    String getTag();

    Bundle getExtras();
}
