/*
 * Hosts the forum browse screen as a container for a ForumBrowseFragment. The module id arrives in
 * the arguments under "ModuleId" and is read in onCreateView. onActivityCreated then posts a task
 * that places a ForumBrowseFragment, carrying the same id, into the root frame. onResume
 * re-registers this fragment with the MainActivity on every resume.
 */
package app.forum.topic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import listener.ActivityReadyListener;
import util.ErrorLogger;
import nigerian.job.updates.appachi.R;

public class ForumBrowseRootFragment extends Fragment {

    public ApplicationContext app;
    public long moduleId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Load initial fragment
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The posted run happens after onActivityCreated returns, and the fragment may
                    // have been detached by then, so the run stops before it touches the child
                    // fragment manager.
                    if (!isAdded()) return;
                    // The tag lookup keeps a second ForumBrowseFragment from being stacked when
                    // the child manager already holds one, for example one restored after the
                    // activity was recreated.
                    if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
                        ForumBrowseFragment fragment = new ForumBrowseFragment();
                        Bundle args = new Bundle();
                        // moduleId is already set here because onCreateView runs before
                        // onActivityCreated.
                        args.putLong("ModuleId", moduleId);
                        fragment.setArguments(args);
                        fragment.setRetainInstance(true);
                        
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
            }, 0);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be present; a Bundle without the "ModuleId" key reads as 0.
        moduleId = getArguments().getLong("ModuleId");
        return inflater.inflate(R.layout.forum_browse_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            this.setMenuVisibility(true);
            final MainActivity activity = (MainActivity) getActivity();
            // A new listener is installed on each resume, so this fragment is the one registered
            // whenever it returns to the foreground; the cast requires a MainActivity host, and
            // any failure is only logged.
            activity.setActivityReadyListener(new ActivityReadyListener(activity, this));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

}
