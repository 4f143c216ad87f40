/*
 * Gathers stored heartbeat records into a compressed header string and hands the current time plus
 * a platform-info string to storage, all through a storage supplier built from the context and app
 * id. c() registers the class as the implementation of i and j and wires in its context, app,
 * library set, platform-info provider and background executor. a() and h() do their storage work
 * on that executor. All three storage paths hold this object's monitor, so they never interleave
 * with each other or with b().
 */
package com.google.firebase.r;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.d0;
import com.google.firebase.components.m;
import com.google.firebase.components.t;
import com.google.firebase.s.b_2;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class f_2 implements i, j {

  private final b_2<k> a_4;
  private final Set<g_2> d;
  private final Executor e;
  private final b_2<com.google.firebase.u.i> c_4;
  private final Context b;

  /**
   * Each get() on this supplier builds a new k from ctx and appId; the constructor itself builds
   * none.
   */
  private f_2(Context ctx, String appId, Set<g_2> libraries,
      b_2<com.google.firebase.u.i> infoProvider, Executor executor) {
    this(
        () -> new k(ctx, appId),
        libraries,
        executor,
        infoProvider,
        ctx);
  }

  f_2(
      b_2<k> storageProvider,
      Set<g_2> libraries,
      Executor executor,
      b_2<com.google.firebase.u.i> platformInfoProvider,
      Context context) {
    this.a_4 = storageProvider;
    this.d = libraries;
    this.e = executor;
    this.c_4 = platformInfoProvider;
    this.b = context;
  }

  /**
   * The factory passes the app component's l() value as appId and uses the executor keyed by d0
   * with the Executor type and the annotation class.
   */
  public static m<f_2> c() {
    d0 backgroundExecutor = d0.a(com.google.firebase.n.a.a.class, Executor.class);
    return m.d(f_2.class, i.class,
        j.class)
        .b(t.j(Context.class))
        .b(t.j(com.google.firebase.i.class))
        .b(t.l(g_2.class))
        .b(t.k(com.google.firebase.u.i.class))
        .b(t.i(backgroundExecutor))
        .e(
            c -> new f_2(
                c.a(Context.class),
                c.a(com.google.firebase.i.class).l(),
                c.c(g_2.class),
                c.e(com.google.firebase.u.i.class),
                (Executor) c.b(backgroundExecutor)
            )
        )
        .d();
  }

  @Override
  public Task<String> a() {
    // When the check on the context fails, the task resolves at once to the empty string and
    // storage is not read.
    if (!c.i.i.m.a(b)) {
      return Tasks.forResult("");
    }

    return Tasks.call(e, () -> {
      synchronized (this) {
        k storage = a_4.get();
        // The list is read before storage.b() is called, so the JSON reflects storage as it was
        // before that call.
        List<l> heartBeats = storage.c();
        storage.b();

        JSONArray heartBeatsJson = new JSONArray();
        // Each record becomes an object with "agent" from c() and "dates" from b(). One record
        // gives {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}.
        for (int i = 0; i < heartBeats.size(); i++) {
          l heartBeat = heartBeats.get(i);
          JSONObject singleDateJson = new JSONObject();
          singleDateJson.put("agent", heartBeat.c());
          singleDateJson.put("dates", new JSONArray(heartBeat.b()));
          heartBeatsJson.put(singleDateJson);
        }
        JSONObject finalJson = new JSONObject();
        finalJson.put("heartbeats", heartBeatsJson);
        finalJson.put("version", "2");
        // The header value is the UTF-8-encoded JSON, gzipped and then Base64-encoded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // URL_SAFE, NO_PADDING and NO_WRAP produce output with - and _ in place of + and /, with
        // no trailing = and no line breaks. The resources close in reverse order, gzip first and
        // then the Base64 stream, which writes the gzip trailer and the last Base64 characters.
        // Reading baos only after the try block gets the complete value.
        try (OutputStream outputStream = new Base64OutputStream(baos, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
          gzipOutputStream.write(finalJson.toString().getBytes("UTF-8"));
        }
        return baos.toString("UTF-8");
      }
    });
  }

  @Override
  public synchronized j.a b(String heartBeatTag) {
    long now = System.currentTimeMillis();
    k storage = a_4.get();

    if (storage.i(now)) {
      storage.g();
      return j.a.GLOBAL;
    }
    return j.a.NONE;
  }

  public Task<Void> h() {
    // An empty library set or a failed context check resolves to null without touching storage.
    if (d.size() <= 0) {
      return Tasks.forResult(null);
    }

    if (!c.i.i.m.a(b)) {
      return Tasks.forResult(null);
    }

    return Tasks.call(
        e,
        () -> {
          synchronized (this) {
            k storage = a_4.get();

            long now = System.currentTimeMillis();
            // Passes the current time and c_4's string to storage under the same monitor that a()
            // and b() use.
            storage.k(now, c_4.get().a());
            // Return null for Void.
            return null;
          }
        });
  }
}
