package com.jieli.jl_ai;

import android.app.Application;

import com.jieli.jl_ai.baidu.bean.NluResult;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.database.AlarmDBManager;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.NluUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static com.jieli.smartbox.AppTestBase.waitFor;

/** Runs NLU JSON through the library's own path: NluUtil → filterResult → onHandler → listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class AiTestBase {
    protected Application app;
    protected SpeechAiFactory factory;
    protected String base;

    @Before
    public void setUpFactory() {
        app = RuntimeEnvironment.getApplication();
        base = StandInServer.start();
        CommonUtil.setLocation(null);
        factory = new SpeechAiFactory(app);
    }

    @After
    public void closeAlarmDb() {
        AlarmDBManager.getInstance(app).closeDB(); // the singleton must not outlive this test's app
    }

    /** One NLU result entry. */
    static String entry(String domain, String intent, double score, String object) {
        return "{\"domain\":\"" + domain + "\",\"intent\":\"" + intent + "\",\"score\":" + score + ",\"object\":" + object + "}";
    }

    /** The merged_res JSON of the Baidu NLU around the entries. */
    static String nlu(String... entries) {
        return "{\"merged_res\":{\"semantic_form\":{\"appid\":16007,\"err_no\":0,\"raw_text\":\"\",\"results\":["
                + String.join(",", entries) + "]}}}";
    }

    SpeechAiResult run(String domain, String intent, String object) {
        return run(nlu(entry(domain, intent, 1.0, object)));
    }

    /** The SpeechAiResult handed to the listener for this NLU JSON. */
    SpeechAiResult run(String json) {
        NluResult r = NluUtil.parseNluResult(json);
        final AtomicReference<SpeechAiResult> out = new AtomicReference<>();
        factory.onHandler(factory.filterResult(r.getMerged_res().getSemantic_form().getResults()), out::set);
        waitFor("the answer", () -> out.get() != null);
        return out.get();
    }
}
