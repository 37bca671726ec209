package it.rockit.appfestival.util;

/**
 * A piece of work handed to generalActivity.submit_main or Onmain.
 */
public interface taskSubmit {
    void esegui();
}
